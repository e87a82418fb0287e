/*
 * Lists languages for a ListView and keeps the current selection in static lists that every
 * instance shares. The constructor clears the display and selection lists, then fills them from
 * the supported_languages array in the home data's global_config. In select mode every language is
 * shown and the selection comes from a stored setting. Otherwise five languages are left out of
 * the display list and the selection comes from the "L" cookie. In select mode, tapping a row
 * toggles it in selectedLanguages and logs the change, and joinSelectedLanguages turns the
 * selection into a lowercase comma list.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import com.galsavik.digitalsignageTv.R;

public class LanguageAdapter extends BaseAdapter
{
  /**
   * Every supported language, capitalized; the constructor does not clear it, and
   * loadSelectedLanguages checks it for English.
   */
  public static List<String> allLanguages;
  public Activity activity;
  public static List<String> displayLanguages;
  public Boolean isSelectMode = Boolean.valueOf(false);
  /**
   * Current selection; both loaders replace this list object, while row taps add and remove
   * entries in place.
   */
  public static List<String> selectedLanguages;

  static {
      allLanguages = new ArrayList();
      displayLanguages = new ArrayList();
    selectedLanguages = new ArrayList();

  }

  public LanguageAdapter(Activity paramb, Boolean SelectMode)
  {
      displayLanguages.clear();
      selectedLanguages.clear();


    this.activity = paramb;
    this.isSelectMode = SelectMode;
      if(SelectMode){
          loadLanguagesFromServer();
      }else {
          loadLanguagesFromConfig();
      }

  }

  /**
   * Case-insensitive linear search, so "Hindi" matches a stored "hindi"; an empty selection always
   * gives false.
   */
  public static Boolean isLanguageSelected(String language){
    if(selectedLanguages.size() < 1)
    {
      return false;
    }
    int i;
    for(i = 0; i < selectedLanguages.size();)
    {
      if(!language.toLowerCase().equals(selectedLanguages.get(i).toLowerCase())) {
          i++;
      }
      else {
        return true;
      }
    }
    return false;
  }

  /**
   * Lowercases the entries and joins them with commas and no spaces: [Hindi, Tamil] gives
   * "hindi,tamil", and an empty selection gives an empty string.
   */
  public static String joinSelectedLanguages() {
    String str = "";
    int i;
    for (i = 0; i < selectedLanguages.size(); i++) {
      String lang = (String)selectedLanguages.get(i);
      if (i == 0) {
        str = lang.toLowerCase();
      } else {
        str = str + "," + lang.toLowerCase();
      }
    }
    return str;
  }

  /**
   * Reads the "L" cookie (the last match wins) and URL-decodes it as UTF-8. Hindi is added when
   * missing, and english when missing and allLanguages has English. A cookie of tamil%2Cenglish
   * becomes tamil,english and then tamil,english,hindi before capitalizeList builds the list.
   */
  public static List<String> loadSelectedLanguages() {
    List localList =  UrlBuilder.getCookies2();
    String str2= "";
    String str1="";
    for(int i=0;i<localList.size();i++){
        HttpCookie cookie = (HttpCookie) localList.get(i);
        if(cookie.getName().contentEquals("L")){
            str2 = cookie.getValue();
        }
    }

    try
    {
      str1 = URLDecoder.decode(str2, "UTF-8");
    } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
      localUnsupportedEncodingException.printStackTrace();
      // If decoding fails, the raw cookie value is used.
      str1 = str2;
    }

    if(str1.equals("")) {
      str1= "hindi";
    }

    // contains tests for a substring, so any entry that contains the text counts as present.
    if(!str1.contains("hindi")) {
      str1 = str1+ ",hindi";
    }

    if(!str1.contains("english")) {
      boolean isEnglish = false;
      for(int i=0;i<allLanguages.size();i++){
          if(allLanguages.get(i).toLowerCase().equals("english".toLowerCase())){
              isEnglish = true;
          }
      }

      if(isEnglish) {
          str1 = str1+ ",english";
      }
    }

    return SaavnUtils.capitalizeList(str1);
  }


  @Override
  public int getCount() {
    return displayLanguages.size();
  }

  @Override
  public Object getItem(int paramInt) {
    return displayLanguages.get(paramInt);
  }

  @Override
  public long getItemId(int paramInt) {
    return paramInt;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
      final LinearLayout curLangRow;
    // A new row is inflated on every call and convertView is not reused, so no highlight or
    // listener carries over from a recycled row.
    convertView = View.inflate(activity, R.layout.languageItem, null);
    ((TextView) convertView.findViewById(R.id.languageName)).setText((CharSequence) displayLanguages.get(position));
    // Outside select mode, a row only shows the name and has no click handling.
    if(this.isSelectMode) {
        final TextView localTextView = (TextView) convertView.findViewById(R.id.languageName);
        final ImageView imgCurLang = (ImageView) convertView.findViewById(R.id.languageCheck);
        if (ThemeManager.INSTANCE.themeEnabled) {
            localTextView.setTextColor(ContextCompat.getColor(this.activity, R.color.themeTextColor));
            ThemeManager.INSTANCE.applyThemeRecursive(imgCurLang);
        }
        curLangRow = (LinearLayout) convertView.findViewById(R.id.languageRow);
        // Only selected rows get the check image and tinted background here; unselected rows keep
        // the layout's defaults.
        if ((isLanguageSelected((String) displayLanguages.get(position)).booleanValue())) {
            imgCurLang.setImageResource(R.drawable.checkSelected);
            curLangRow.setBackgroundColor(Color.parseColor("#0D2bc5b4"));
        }
        localTextView.setText((CharSequence) displayLanguages.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView img = (ImageView) v.findViewById(R.id.languageCheck);
                // The selection is read again at tap time, so the toggle follows the current list
                // rather than the state when the row was built.
                if (isLanguageSelected((String) displayLanguages.get(position)).booleanValue()) {
                    img.setImageResource(R.drawable.checkUnselected);
                    curLangRow.setBackgroundColor(Color.parseColor("#00ffffff"));
                    // remove matches with exact equals, so it drops only an entry whose
                    // capitalization matches the displayed name.
                    selectedLanguages.remove(displayLanguages.get(position));
                    ActivityEventHelper.appendAndLog(new StringBuilder("l:"), (String) displayLanguages.get(position), LanguageAdapter.this.activity, "android:language_select:::unclick;", (String) displayLanguages.get(position));
                    if (ThemeManager.INSTANCE.themeEnabled) {
                        ThemeManager.INSTANCE.applyThemeRecursive(imgCurLang);
                    }
                } else {
                    imgCurLang.clearColorFilter();
                    img.setImageResource(R.drawable.checkSelected);
                    curLangRow.setBackgroundColor(Color.parseColor("#0D2bc5b4"));
                    selectedLanguages.add((String) displayLanguages.get(position));

                    ActivityEventHelper.appendAndLog(new StringBuilder("l:"), (String) displayLanguages.get(position), LanguageAdapter.this.activity, "android:language_select:::click;", (String) displayLanguages.get(position));
                }
            }
        });
    }

    return convertView;
  }

  public void loadLanguagesFromConfig() {
    int i=0;
    try {
            // A missing global_config adds no languages, but the selection is still loaded from
            // the cookie below.
            if (ApiClient.homeData.optJSONObject("global_config") != null) {
                JSONArray obj1 = ApiClient.homeData.optJSONObject("global_config")
                        .optJSONArray("supported_languages");

                    for (i = 0; i < obj1.length(); i++) {
                        String lang = (String) obj1.get(i);
                        // Hindi, english, punjabi, telugu and tamil go into allLanguages but are
                        // not displayed; each name has its first character uppercased, so
                        // "bengali" becomes "Bengali".
                        if ((!lang.equals("hindi")) && (!lang.equals("english")) && (!lang.equals("punjabi")) && (!lang.equals("telugu")) && (!lang.equals("tamil"))) {
                            displayLanguages.add(String.valueOf(Character.toUpperCase(lang.charAt(0))) + lang.substring(1));
                        }
                        allLanguages.add(String.valueOf(Character.toUpperCase(lang.charAt(0))) + lang.substring(1));
                    }
            }
        // Runs after allLanguages is filled, because loadSelectedLanguages checks that list for
        // English.
        selectedLanguages = loadSelectedLanguages();
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }


  public void loadLanguagesFromServer()   {
    try {
      // Unlike loadLanguagesFromConfig, a missing global_config here leaves the selection empty
      // after the constructor's clear.
      if (ApiClient.homeData.optJSONObject("global_config") != null) {
          JSONArray locals = ApiClient.homeData.optJSONObject("global_config")
                  .optJSONArray("supported_languages");
        for (int i = 0; i < locals.length(); i++) {
          String str = locals.getString(i);
          displayLanguages.add(String.valueOf(Character.toUpperCase(str.charAt(0))) + str.substring(1));
          allLanguages.add(String.valueOf(Character.toUpperCase(str.charAt(0))) + str.substring(1));
        }

          selectedLanguages = SaavnUtils.capitalizeList(SaavnUtils.getSelectedLanguages());

      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
