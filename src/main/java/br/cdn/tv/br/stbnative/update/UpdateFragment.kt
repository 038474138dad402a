/*
 * Runs the app self-update screen. The update button downloads the new APK into public Downloads
 * through DownloadManager, and a background thread polls progress into the percentage text. After
 * a successful download, the APK is reopened from the path argument and its package name and
 * signatures are checked against the installed app. Only a match opens the system installer
 * through a FileProvider URI. On Android O and later, the screen first sends the user to the
 * unknown-sources settings if install permission is missing. "Remind me later" swaps in
 * LoginFragment.
 */
package br.cdn.tv.br.stbnative.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.auth.LoginFragment
import java.io.File

class UpdateFragment : Fragment() {

    /**
     * These defaults are replaced in onCreate. With no arguments, version becomes null, and a
     * missing "version" key reads as 0.
     */
    private var version: Int? = 0
    private var url: String? = ""
    private var path: String? = ""
    private lateinit var progressBar: ProgressBar
    private lateinit var percentage: TextView
    private lateinit var tvError: TextView
    private lateinit var downloadManager: DownloadManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments and the DownloadManager are read before super.onCreate. The cast throws if the
        // fragment has no context yet.
        version = arguments?.getInt("version")
        path = arguments?.getString("path")
        url = arguments?.getString("url")
        downloadManager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_update, container, false)
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        percentage = view.findViewById<TextView>(R.id.tv_percentage)
        tvError = view.findViewById<TextView>(R.id.tv_error_update)
        progressBar.indeterminateDrawable.setColorFilter(
            Color.WHITE,
            PorterDuff.Mode.SRC_IN
        )

        val btnUpdate = view.findViewById<Button>(R.id.btn_update_version)
        val btnRemindMeLater = view.findViewById<Button>(R.id.btn_remind_me_later)

        // canRequestPackageInstalls exists only from API 26, so older versions skip the permission
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            makeRequest()
        }

        btnUpdate.requestFocus()
        btnUpdate.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            percentage.visibility = View.VISIBLE
            // The error text is hidden by making it transparent rather than gone, so the layout
            // keeps its space. Failure paths make it white again.
            tvError.setTextColor(Color.TRANSPARENT)
            download()
        }

        btnRemindMeLater.setOnClickListener {
            redirect(LoginFragment())
        }

        return view
    }

    private fun download() {

        // With version 5 the file is app-stb-v5.apk in public Downloads. The success branch
        // rebuilds the same name under path, so path must be that directory. Metered networks are
        // allowed, roaming is not.
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(getString(R.string.downloading_update))
            .setDescription(getString(R.string.downloading) + " app-stb-v" + version + ".apk")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "app-stb-v" + version + ".apk"
            )
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(false)

        val downloadId = downloadManager.enqueue(request)

        // Poll the download status until it completes
        Thread {

            // Polls on a background thread, a tenth of a second apart, until the download
            // succeeds or fails; pending or paused states keep it looping. Views change on the
            // main thread.
            var downloading = true

            while (downloading) {
                val query: DownloadManager.Query = DownloadManager.Query().setFilterById(downloadId)
                val cursor: Cursor = downloadManager.query(query)

                // An empty cursor, such as after the download is removed, just sleeps and queries
                // again.
                if (cursor.moveToFirst()) {
                    when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {

                        DownloadManager.STATUS_SUCCESSFUL -> {
                            downloading = false
                            activity?.runOnUiThread {
                            progressBar.visibility = View.INVISIBLE
                            percentage.visibility = View.INVISIBLE

                            // A file that fails the signer check is never handed to the installer;
                            // only the error text appears.
                            val apk = File(path + "/app-stb-v" + version + ".apk")
                            if (hasSameSignerAsApp(apk)) {
                                requestInstallApk(apk)
                            } else {
                                tvError.setTextColor(Color.WHITE)
                            }
                            }
                        }

                        DownloadManager.STATUS_FAILED -> {
                            downloading = false
                            activity?.runOnUiThread {
                            tvError.setTextColor(Color.WHITE)
                            progressBar.visibility = View.INVISIBLE
                            percentage.visibility = View.INVISIBLE
                            }
                        }

                        DownloadManager.STATUS_RUNNING -> {

                            val totalBytes: Long =
                                cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                            // The total size is not positive until the server reports it, so no
                            // percentage is shown before then. For example, 30 MB of 120 MB gives
                            // 3000/120 = 25 and shows "25%".
                            if (totalBytes > 0) {
                                val downloadedBytes: Long =
                                    cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                val progress = (downloadedBytes * 100 / totalBytes).toInt()

                                activity?.runOnUiThread { percentage.text = "$progress%" }

                            }

                        }
                    }
                }
                // Each pass opens a new cursor and closes it before sleeping.
                cursor.close()
                Thread.sleep(100)
            }

        }.start()

    }

    /**
     * Returns true only when the archive parses and has this app's package name, and its non-empty
     * signature set equals the installed one. Order does not matter because sets are compared. Any
     * exception counts as a mismatch.
     */
    @Suppress("DEPRECATION")
    private fun hasSameSignerAsApp(file: File): Boolean {
        return try {
            val packageManager = requireContext().packageManager
            val packageName = requireContext().applicationContext.packageName
            val archive = packageManager.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES)
                ?: return false
            if (archive.packageName != packageName) return false
            val installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val archiveSignatures = archive.signatures?.toSet() ?: return false
            val installedSignatures = installed.signatures?.toSet() ?: return false
            archiveSignatures.isNotEmpty() && archiveSignatures == installedSignatures
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The authority is the package name plus ".provider" and must match a FileProvider declared
     * for the app. The read grant lets the installer open the content URI.
     */
    private fun requestInstallApk(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = FileProvider.getUriForFile(
            requireContext(),
            requireContext().applicationContext.packageName + ".provider",
            file
        )

        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        requireContext().startActivity(intent)
    }

    /**
     * Nothing is added to the back stack, so Back does not return to this screen.
     */
    private fun redirect(fragment: Fragment) {
        parentFragmentManager.beginTransaction()
            .replace(R.id.nav_container, fragment)
            .commit()
    }

    /**
     * Only opens the settings screen and does not wait for the user's choice. Download and install
     * proceed either way.
     */
    private fun makeRequest() {

        if (!requireContext().packageManager.canRequestPackageInstalls()) {
            val packageUri: Uri =
                Uri.parse("package:" + requireContext().applicationContext.packageName)
            startActivity(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    packageUri
                )
            )
        }

    }

    /**
     * Hides the action bar on each resume and assumes the host is an AppCompatActivity that has
     * one.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar!!.hide()
    }
}
