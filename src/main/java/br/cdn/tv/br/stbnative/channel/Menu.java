/*
 * Builds and shows a side menu with two top-level modes, a paged channel list and a configuration
 * list, inside one vertical LinearLayout. The constructor picks pixel widths by screen density and
 * creates the hidden layout. updateMenuPage computes the page bounds firstItem..lastItem and the
 * selection, createMenuChannelList or createConfigurationItemList turn them into rows, and
 * showChannelsMenu builds the rows for currentTop and makes the layout visible. Channel rows take
 * their logos from the Channels logo cache, so a logo not yet downloaded shows empty.
 */
package br.cdn.tv.br.stbnative.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.cdn.tv.br.stbnative.MainActivity;
import br.cdn.tv.br.stbnative.R;

import com.google.android.material.internal.ContextUtils;

public class Menu {

  private final String PRIMARY_COLOR = "#202529";
  private final String SECONDARY_COLOR = "#9fbfdf";
  /**
   * Values of currentTop, firstTop and lastTop that select which menu is built.
   */
  private final int CHANNEL_MENU = 0;
  private final int CONFIGURATION_MENU = 1;
  private final int QTY_CONFIGURATION_ITENS = 2;

  Channels channels;
  Context context;
  LinearLayout menuView;

  Configuration[] configurationItens;
  /**
   * firstItem..lastItem are the inclusive indexes shown on the current page; selectedItem is the
   * highlighted index, which may sit one outside that range to mark the top row.
   */
  int firstItem;
  int lastItem;
  int selectedItem;
  int firstTop;
  int lastTop;
  int currentTop;
  int firstMenuPage;
  int currentMenuPage;
  int lastMenuPage;
  /**
   * Id of the quality row, regenerated each time the configuration list is built.
   */
  int qualityId;

  int widthTotal;
  int widthMain;
  int widthArrow;
  int widthBottomArrow;
  int widthBottomVersion;

  Menu(Channels channels, Context context) {
    this.context = context;
    this.channels = channels;
    initWidths();
    initMenu();
  }

  public void initMenu() {
    this.menuView = new LinearLayout(context);
    this.menuView.setVisibility(View.GONE);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthTotal, RelativeLayout.LayoutParams.MATCH_PARENT);
    this.menuView.setLayoutParams(layoutParams);
    this.menuView.setHorizontalGravity(Gravity.LEFT);
    this.menuView.setVerticalGravity(Gravity.CENTER);
    this.menuView.setOrientation(LinearLayout.VERTICAL);
    this.firstTop = CHANNEL_MENU;
    this.lastTop = CONFIGURATION_MENU;
    this.configurationItens = new Configuration[QTY_CONFIGURATION_ITENS];
    this.configurationItens[0] = new Configuration(1, "Qualidade", false, true);
    this.configurationItens[1] = new Configuration(2, "Logout", false, true);
  }

  public LinearLayout getMenuView() {
    return this.menuView;
  }

  /**
   * Unlisted densities use the default widths; DENSITY_TV shares the DENSITY_HIGH values.
   */
  private void initWidths () {
    int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    switch(densityDpi) {
      case DisplayMetrics.DENSITY_XHIGH:
        this.widthTotal = 950;
        this.widthMain = 500;
        this.widthArrow = 225;
        this.widthBottomArrow = 400;
        this.widthBottomVersion = 550;
        break;
      case DisplayMetrics.DENSITY_HIGH:
      case DisplayMetrics.DENSITY_TV:
        this.widthTotal = 750;
        this.widthMain = 400;
        this.widthArrow = 125;
        this.widthBottomArrow = 300;
        this.widthBottomVersion = 450;
        break;
      case DisplayMetrics.DENSITY_MEDIUM:
        this.widthTotal = 500;
        this.widthMain = 300;
        this.widthArrow = 100;
        this.widthBottomArrow = 150;
        this.widthBottomVersion = 350;
        break;
      default:
        this.widthTotal = 500;
        this.widthMain = 400;
        this.widthArrow = 100;
        this.widthBottomArrow = 150;
        this.widthBottomVersion = 350;
    }
  }

  private View createTileMenuWithImage(Context ctx, ChannelDTO channel, Channels channels, String bgColor, String textColor) {
    this.channels.getCacheMapLogo().get(channel.getId());
    // get returns null for a channel without a cached logo, which leaves the image empty.
    Bitmap logoBitmap = channels.getCacheMapLogo().get(channel.getId());
    LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View tileView = mInflater.inflate(R.layout.menu_left, this.menuView, false);
    tileView.setBackgroundColor(Color.parseColor(bgColor));
    ImageView logo = tileView.findViewById(R.id.img_channel_logo);
    logo.setImageBitmap(logoBitmap);

    TextView tv = tileView.findViewById(R.id.tv_channel);
    if(bgColor != null && textColor != null ){
      tv.setTextColor(Color.parseColor(textColor));
    }
    tv.setText(channel.getNumber() + ". " + channel.getName());

    return tileView;
  }

  public void createMenuChannelList() {
    int i = firstItem;
    // Reads by list position i, not by channel id; the selected row swaps the two colors.
    while(i <= lastItem) { //carregar da lista de canais, não pelo id
      ChannelDTO channel = channels.getChannel(i);
      String bgColor;
      String textColor;

      if(i == selectedItem) {
        bgColor = SECONDARY_COLOR;
        textColor = PRIMARY_COLOR;
      } else {
        textColor = SECONDARY_COLOR;
        bgColor = PRIMARY_COLOR;
      }

      menuView.addView(createTileMenuWithImage(this.context, channel, channels, bgColor, textColor));
      i++;
    }
  }

  public void createConfigurationItemList(String quality) {
    int i = 0;
    for (Configuration item : configurationItens) {
      TextView tv = new TextView(context);
      if(i == selectedItem) {
        tv.setTextColor(Color.parseColor(PRIMARY_COLOR));
        tv.setBackgroundColor(Color.parseColor(SECONDARY_COLOR));
      } else {
        tv.setTextColor(Color.parseColor(SECONDARY_COLOR));
        tv.setBackgroundColor(Color.parseColor(PRIMARY_COLOR));
      }
      tv.setTextSize(25);
      // Only the entry numbered 1 shows the quality text and gets the generated id saved in
      // qualityId.
      if(item.number == 1) {
        tv.setText(item.name + ": " + quality);
        qualityId = View.generateViewId();
        tv.setId(qualityId);
      } else {
        tv.setText(item.name);
      }
      tv.setPadding(25,5,25,5);
      RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(widthTotal, RelativeLayout.LayoutParams.WRAP_CONTENT);
      tv.setLayoutParams(params1);
      menuView.addView(tv);
      i++;
    }
  }

  public TextView createBottomConfiguration(String text) {
    TextView tv = new TextView(context);
    tv.setTextColor(Color.parseColor("#ffffff"));
    tv.setBackgroundColor(Color.parseColor("#000000"));
    tv.setTextSize(25);
    tv.setText(text);
    tv.setPadding(25,5,25,5);
    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(widthTotal, RelativeLayout.LayoutParams.WRAP_CONTENT);
    tv.setLayoutParams(params1);
    tv.setGravity(Gravity.CENTER);
    return tv;
  }

  public int getCurrentTop() {
    return this.currentTop;
  }

  public boolean topSelected() {
    // True when the selection is just before the first or just after the last row of the page, the
    // positions used for the top row.
    return firstItem - 1 == selectedItem || selectedItem == lastItem + 1;
  }

  public void updateMenuPage(boolean setSelected) {
    // Recomputed only from the top row of the channel menu: with 23 channels lastItem is 22, 23 /
    // 10 = 2 plus 1 for the remainder 3 gives 3 pages, and current index 15 opens page 15 / 10 + 1
    // = 2.
    if (topSelected() && this.currentTop == CHANNEL_MENU) {
      lastItem = channels.getLastChannel();
      lastMenuPage = (lastItem + 1) / 10;
      if((lastItem + 1) % 10 > 0) {
        lastMenuPage  =  lastMenuPage + 1;
      }
      firstMenuPage = 1;
      currentMenuPage = (channels.getCurrentChannelIndex() / 10) + 1;
    }

    switch (currentTop) {
      case (CHANNEL_MENU):
        // Ten rows per page, so page 2 covers 10..19, while the last page ends at the last
        // channel, e.g. 20..22 for 23 channels.
        firstItem = (currentMenuPage - 1) * 10;
        if (currentMenuPage == lastMenuPage) {
          lastItem = channels.getLastChannel();
        } else {
          lastItem = (currentMenuPage * 10) - 1;
        }
        if (setSelected) {
          selectedItem = firstItem;
        }
        break;
      // The configuration list always has its two entries on one page with the first selected.
      case (CONFIGURATION_MENU):
        currentMenuPage = 1;
        firstMenuPage = 1;
        firstItem = 0;
        lastItem = 1;
        selectedItem = 0;
        break;
    }
  }

  public void showChannelsMenu(String version, String quality) {
    int top = getCurrentTop();
    switch (top) {
      case (CHANNEL_MENU):
        // The context must belong to MainActivity for this cast; channel rows are added only while
        // its menu status is true.
        if (((MainActivity) ContextUtils.getActivity(context)).getMenuStatus()) {
          createMenuChannelList();
        }
        break;
      case (CONFIGURATION_MENU):
        createConfigurationItemList(quality);
        menuView.addView(createBottomConfiguration(version));
        break;
    }
    show();
  }

  /**
   * INVISIBLE keeps the menu's layout space, unlike the GONE set at creation.
   */
  public void hide() { this.menuView.setVisibility(View.INVISIBLE); }

  public void show() { this.menuView.setVisibility(View.VISIBLE); }
}
