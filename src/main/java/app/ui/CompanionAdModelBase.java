/*
 * Base for companion ad models: it holds the slot size and identifiers, leaves rendering to
 * subclasses through show, and lets a caller fill placeholder dimensions from a measured size.
 */
package app.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;

public abstract class CompanionAdModelBase {
   public int height;
   public int width;
   public String companionId;
   public String adSlotId;

   public CompanionAdModelBase() {
   }

   public CompanionAdModelBase(int height, int width, String companionId, String adSlotId, String creativeUrl, String altText) {
      this.height = height;
      this.width = width;
      this.companionId = companionId;
      this.adSlotId = adSlotId;
   }

   public abstract void show(Context context, ViewGroup container, WebViewListener webViewListener, StringCallback callback, String extra);

   /**
    * A height or width of exactly 1 is replaced by the matching axis of size, and any other value
    * is kept. For example, height 1 with size (720, 1280) becomes 1280, while width 300 stays 300.
    */
   public void resolveSize(Point size) {
      if(this.height == 1) {
         this.height = size.y;
      }

      if(this.width == 1) {
         this.width = size.x;
      }

   }

   @Override
   public String toString() {
      return StringAppender.appendParts(StringBuilderUtil.create("CompanionAdModelBase{mHeight=").append(this.height).append(", mWidth=").append(this.width).append(", mID=\'"), this.companionId, '\'', ", mAdSlotID=\'").append(this.adSlotId).append('\'').append('}').toString();
   }
}
