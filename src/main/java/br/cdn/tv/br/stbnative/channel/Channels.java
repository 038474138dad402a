/*
 * Keeps the ordered channel list and a current index, steps through channels with wraparound, and
 * fills a logo cache from the network. The index is moved by setCurrentChannel, nextChannel and
 * previousChannel and read back through CircularList, so indexes past the end wrap to the front.
 * cacheLogoChannels downloads, scales and stores each logo keyed by channel id on a background
 * thread, and the map from getCacheMapLogo is read elsewhere while that thread may still be
 * filling it.
 */
package br.cdn.tv.br.stbnative.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import br.cdn.tv.br.stbnative.utils.config.Config;
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

class Channels {
  public static final String TAG = "ExoPlayerPlugin";
  /**
   * Keyed by channel id; a channel whose logo failed or is not yet loaded has no entry.
   */
  private final HashMap<Integer, Bitmap> cacheMapLogo = new HashMap<>();

  CircularList<ChannelDTO> channelList = new CircularList<>();
  private final String name;
  private final Context context;

  private int currentChannel;

  public HashMap<Integer, Bitmap> getCacheMapLogo() {
    return this.cacheMapLogo;
  }

  Channels(String name, Context context) {
    this.name = name;
    this.context = context;
  }

  public void addChannel(ChannelDTO channel) {
    channelList.add(channel);
  }

  public ChannelDTO getChannel(int channel) {
    return channelList.get(channel);
  }

  public ChannelDTO getCurrentChannel (){
    return this.getChannel(this.currentChannel);
  }

  public int getCurrentChannelIndex() {
    return this.currentChannel;
  }

  public void setCurrentChannel(int currentChannel) {
    this.currentChannel = currentChannel;
  }

  /**
   * At the last index the increment gives size(), which CircularList maps back to 0; the next call
   * sees an index above size() - 1, resets to 0 and then increments to 1.
   */
  public ChannelDTO nextChannel() {
    if(this.currentChannel > channelList.size() - 1) {
      this.currentChannel = 0;
    }
    this.currentChannel ++;
    return this.getChannel(this.currentChannel);
  }

  public ChannelDTO previousChannel() {
    this.currentChannel --;
    if(this.currentChannel < 0) {
      this.currentChannel =  channelList.size() - 1;
    }
    return this.getChannel(this.currentChannel);
  }

  public int getLastChannel() {
    return channelList.size() - 1;
  }

  public ArrayList<ChannelDTO> getChannels() {
    return channelList;
  }

  public void cacheLogoChannels() {
    Thread thread = new Thread() {
      @Override
      public void run() {
        // The try wraps the whole loop, so an IOException from any URL stops caching for every
        // channel after it.
        try {
          if(channelList.size() > 0) {
            Config conf = new Config(context);
            String baseUrl = conf.get(PropertiesEnum.BASE_URL);
            for (ChannelDTO channel : channelList) {
              if (channel.getLogo() != null) {
                String urlString;
                if(channel.getLogo().contains("http")) {
                  urlString = channel.getLogo();
                } else {
                  urlString = baseUrl + "/" + channel.getLogo();
                }
                // Logos are absolute URLs when they contain "http" and otherwise relative to
                // BASE_URL; the suffix is appended in both cases.
                urlString = urlString.concat(("_200_100"));
                URL url = new URL(urlString);
                InputStream inputStream = url.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // A logo that does not decode is skipped; later channels still get theirs.
                if (bitmap == null) { // testar se deu certo
                  inputStream.close();
                  continue;
                }
                Bitmap bitmapScaled = resizeAspectRatio(bitmap, 100, 200);
                cacheMapLogo.put(channel.getId(), bitmapScaled);
                inputStream.close();
              }
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
          Log.d(TAG, e.getMessage());
        }
      }
    };
    thread.start();
  }

  /**
   * Scales by the smaller of the two ratios so the result fits inside the box; for example 400x100
   * into 100x200 gives min(0.25, 2) = 0.25, i.e. 100x25.
   */
  public Bitmap resizeAspectRatio(Bitmap bitmap, int maxWidth, int maxHeight) {
    float scale = Math.min(
      (float)maxWidth / bitmap.getWidth(),
      (float)maxHeight / bitmap.getHeight()
    );

    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);

    return  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,  true);
  }
}
