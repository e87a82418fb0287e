/*
 * Replaces the owner's leftBitmaps with a new empty list when run; anything still holding the old
 * list keeps its contents.
 */
package app.ui;

import java.util.ArrayList;

public class ListResetRunnable implements Runnable {
  public final DeferredLoginWallFragment owner;

  @Override
  public void run() {
    owner.leftBitmaps = new ArrayList<>();
  }

  public ListResetRunnable(DeferredLoginWallFragment owner) {
    this.owner = owner;
  }

}
