/*
 * Runs a fragment whose state lives in a lazily created BottomSheetController and drives that
 * controller through the fragment lifecycle. show records a sheet layout id and adds the
 * controller's fragment. getLayoutInflater finds a BottomSheetLayout with that id in the parent
 * fragment's view or in the activity, onStart attaches the content view to it, and onDestroyView
 * detaches it. The layout id, the cancelable flag and the back stack id survive recreation through
 * the saved-state bundle.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galsavik.media.androidsdk.bottomsheet.BottomSheetLayout;

public class BottomSheetFragment extends Fragment implements BottomSheetFragmentInterface
{
	public BottomSheetController delegate;
	
	/**
	 * Creates the controller on first use; every lifecycle method goes through here, so they all
	 * share one controller.
	 */
	public final BottomSheetController getDelegate()
	{
		if (delegate == null)
		{
			delegate = new BottomSheetController(this);
		}
		return delegate;
	}
	
	public void dismissBottomSheet()
	{
		getDelegate().dismiss(false);
	}
	
	public void show(FragmentManager fragmentManager, int layoutId)
	{
		BottomSheetController sheetController = getDelegate();
		sheetController.dismissed = false;
		sheetController.shown = true;
		// sheetState serves both as the view id that getLayoutInflater looks up and as the
		// transaction tag; for example layout id 42 is added with the tag "42".
		sheetController.sheetState = layoutId;
		fragmentManager.beginTransaction().add(sheetController.fragment, String.valueOf(layoutId)).commit();
	}
	
	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState)
	{
		BottomSheetController sheetController = getDelegate();
		LayoutInflater inflater = super.getLayoutInflater(savedInstanceState);
		// When the cancelable flag is off, the default inflater is returned and no sheet layout is
		// looked up.
		if (sheetController.cancelable)
		{
			// The lookup runs once and is cached until onDestroyView clears it; a missing parent
			// view or activity leaves it null.
			if (sheetController.sheetLayout == null)
			{
				BottomSheetLayout sheetLayout;
				Fragment parentFragment = sheetController.fragment.getParentFragment();
				if (parentFragment != null)
				{
					View v = parentFragment.getView();
					if (v == null)
					{
						sheetLayout = null;
					}
					else
					{
						sheetLayout = v.<BottomSheetLayout>findViewById(sheetController.sheetState);
					}
				}
				else
				{
					Activity parentActivity = sheetController.fragment.getActivity();
					if (parentActivity == null)
					{
						sheetLayout = null;
					}
					else
					{
						sheetLayout = parentActivity.<BottomSheetLayout>findViewById(sheetController.sheetState);
					}
				}
				sheetController.sheetLayout = sheetLayout;
			}
			BottomSheetLayout window = sheetController.sheetLayout;
			sheetController.sheetLayout = window;
			// Inflates with the found sheet layout's context, or with the fragment's own context
			// when no layout was found.
			return LayoutInflater.from(window != null ? window.getContext() : sheetController.fragment.getContext());
		}
		return inflater;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		BottomSheetController sheetController = getDelegate();
		if (sheetController.cancelable)
		{
			View decorView = sheetController.fragment.getView();
			// The check runs only when the cancelable flag is set; with the flag off the fragment
			// may sit inside a container.
			if ((decorView != null) && (decorView.getParent() != null))
			{
				throw new IllegalStateException("BottomSheetFragment can not be attached to a container view");
			}
		}
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		BottomSheetController sheetController = getDelegate();
		if (!sheetController.shown)
		{
			sheetController.dismissed = false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BottomSheetController sheetController = getDelegate();
		if (savedInstanceState != null)
		{
			// These defaults mirror onSaveInstanceState: a missing cancelable key keeps the
			// controller's current value, and missing ids read back as -1.
			sheetController.cancelable = savedInstanceState.getBoolean("bottomsheet:savedBottomSheet", sheetController.cancelable);
			sheetController.backStackId = savedInstanceState.getInt("bottomsheet:backStackId", -1);
			sheetController.sheetState = savedInstanceState.getInt("bottomsheet:bottomSheetLayoutId", -1);
		}
	}
	
	@Override
	public void onDestroyView()
	{
		BottomSheetController sheetController = getDelegate();
		BottomSheetLayout window = sheetController.sheetLayout;
		if (window != null)
		{
			// Clearing the callback and the cached layout makes the next getLayoutInflater look
			// the layout up again.
			sheetController.hideRequested = true;
			window.setCallback(null);
			sheetController.sheetLayout = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		BottomSheetController sheetController = getDelegate();
		if ((!sheetController.shown) && (!sheetController.dismissed))
		{
			sheetController.dismissed = true;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		BottomSheetController sheetController = getDelegate();
		boolean cancelable = sheetController.cancelable;
		// Only a false flag is written, and -1 ids are skipped, because onCreate's defaults
		// restore the same values when a key is absent.
		if (!cancelable)
		{
			outState.putBoolean("bottomsheet:savedBottomSheet", cancelable);
		}
		int backStackId = sheetController.backStackId;
		if (backStackId != -1)
		{
			outState.putInt("bottomsheet:backStackId", backStackId);
		}
		int sheetState = sheetController.sheetState;
		if (sheetState != -1)
		{
			outState.putInt("bottomsheet:bottomSheetLayoutId", sheetState);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		BottomSheetController sheetController = getDelegate();
		BottomSheetLayout window = sheetController.sheetLayout;
		if (window != null)
		{
			// Pairs with onDestroyView: hideRequested set there is reset here, and the content
			// view is reattached and the controller re-registered on each start.
			sheetController.hideRequested = false;
			View contentView = sheetController.fragment.getView();
			window.attach(contentView, null);
			sheetController.sheetLayout.callbacks.add(sheetController);
		}
	}
}
