/*
 * Abstract fragment base whose shouldRefresh always returns false, leaving execute2 to subclasses.
 */
package app.ui;

public abstract class TimedAction extends BaseFragment {

	@Override
	public boolean shouldRefresh() {
		return false;
	}
	
	public abstract void execute2();

	
}
