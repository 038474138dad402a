package br.cdn.tv.br.stbnative

import android.app.DownloadManager
import android.content.Intent
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.view.Surface
import java.io.File
import java.net.URL
import java.nio.ByteBuffer
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * The device's parts the jobs need and Robolectric lacks, for the start command (Device) and the
 * tests: media decoders, so that playback reaches READY, and a download manager that downloads.
 */
object DeviceStandIns {
    /**
     * Registers an H.264 decoder that hands its input on as output (nothing shows the picture) and an
     * AAC decoder that decodes each frame to 1024 samples a channel of 16-bit silence.
     */
    fun addDecoders() {
        // Baseline through High at level 5.1, each a profile the decoder reports it can play.
        val avc = intArrayOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileConstrainedBaseline,
            CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh)
            .map { CodecProfileLevel().apply { profile = it; level = CodecProfileLevel.AVCLevel51 } }
        addDecoder("standin.avc.decoder", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080),
            avc.toTypedArray(), intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)) { input, output -> output.put(input) }
        addDecoder("standin.aac.decoder", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2),
            arrayOf(), null, object : ShadowMediaCodec.CodecConfig.Codec {
                var channels = 2
                override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
                    // The channel count of the configured stream, 2 if the format does not give
                    // one.
                    channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 2)
                }
                override fun process(input: ByteBuffer, output: ByteBuffer) {
                    // An empty input buffer yields no output samples.
                    if (!input.hasRemaining()) return
                    // The whole input frame counts as consumed.
                    input.position(input.limit())
                    // 1024 samples × channels × 2 bytes: for stereo, 4096 bytes of zeros.
                    output.put(ByteArray(1024 * channels * 2))
                }
            })
    }

    private fun addDecoder(name: String, format: MediaFormat, profiles: Array<CodecProfileLevel>, colors: IntArray?,
                           codec: ShadowMediaCodec.CodecConfig.Codec) {
        val capabilities = CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setProfileLevels(profiles)
        colors?.let { capabilities.setColorFormats(it) }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name)
            .setCapabilities(capabilities.build()).build())
        // Input and output buffers of 1 shl 20 bytes, 1 MiB each.
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(1 shl 20, 1 shl 20, codec))
    }
}

/**
 * The device's download manager (use with @Config(shadows = [DownloadManagerStandIn::class])): each
 * enqueued request is fetched from its URI into its destination on a thread of its own, then marked
 * successful (or failed) and announced with ACTION_DOWNLOAD_COMPLETE.
 */
@Implements(DownloadManager::class)
class DownloadManagerStandIn : ShadowDownloadManager() {
    @Implementation
    override fun enqueue(request: DownloadManager.Request): Long {
        // The base class records the request and assigns its id.
        val id = super.enqueue(request)
        val download = Shadow.extract<ShadowDownloadManager.ShadowRequest>(request)
        // The request reads as running at once, before any byte arrives.
        download.status = DownloadManager.STATUS_RUNNING
        // The fetch runs on its own thread, so enqueue returns the id at once as on a device.
        Thread {
            download.status = try {
                // Parent folders are created, so a fresh Downloads folder does not fail the write.
                val file = File(download.destination.path!!).apply { parentFile?.mkdirs() }
                URL(download.uri.toString()).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                // Sizes are set only when the whole file is written; no partial progress is
                // reported.
                download.totalSize = file.length()
                download.bytesSoFar = file.length()
                DownloadManager.STATUS_SUCCESSFUL
            } catch (e: Exception) {
                DownloadManager.STATUS_FAILED
            }
            // The broadcast is posted to the main looper, so receivers get it when the main looper
            // next idles.
            Handler(Looper.getMainLooper()).post {
                RuntimeEnvironment.getApplication().sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            }
        }.start()
        return id
    }
}
