/*
 * Callback that receives the bottom sheet layout once it is ready.
 */
package app.ui;

import com.galsavik.media.androidsdk.bottomsheet.BottomSheetLayout;

public interface BottomSheetCallback {
  void onBottomSheetReady(BottomSheetLayout layout);

}
