/*
 * Runs a full-screen, title-less screen where the user fills in one comment. onCreate reads the
 * "MassIndex" extra and looks up the CommentObj whose Cid matches it in the shared
 * AnySignMemcache. It then builds a CommentView for that object and shows it, or closes at once
 * when there is no match or no view. Results are reported through the cache's
 * OnSignatureResultListener, and CommentViewCallback handles the view's events. The static
 * accessors let helper classes read and set this activity's private state.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

import java.util.ArrayList;

public class CommentActivity extends Activity  {

	private OnSignatureResultListener listener;

	/**
	 * Holds the comment's Cid taken from the intent; -1 means no comment is loaded.
	 */
	private int massIndex=-1;
	private CommentObj commentObj;
	private ConfigManager configManager;
	private CommentView commentView;
	private View view;
	private  SignResult signResult;

	public static OnSignatureResultListener getListener(CommentActivity activity) {
		return activity.listener;
	}

	public static int getMassIndex(CommentActivity activity) {
		return activity.massIndex;
	}

	public static CommentObj getCommentObj(CommentActivity activity) {
		return activity.commentObj;
	}

	public static ConfigManager getConfigManager(CommentActivity activity) {
		return activity.configManager;
	}

	public static CommentView getCommentView(CommentActivity activity) {
		return activity.commentView;
	}

	public static SignResult getSignResult(CommentActivity activity) {
		return activity.signResult;
	}

	/**
	 * Returns the view it stores, so a caller can assign and use it in one expression.
	 */
	public static CommentView setCommentView(CommentActivity activity, CommentView commentView) {
		activity.commentView = commentView;
		return commentView;
	}

	/**无条件弹出填写栏*/
	public int ShowView(AnySignMemcache cacheData) {

		ArrayList<CommentObj> commentObjs = cacheData.getCommentObjs();
		// The first comment whose Cid equals massIndex wins.
		for(Signature s:commentObjs)
		{
			if(s.Cid==massIndex)
			{
				this.commentObj=(CommentObj) s;
				break;
			}
		}
		if(commentObj==null)
		{
			return -1;
		}

		commentView = new CommentView(this,commentObj);

		signResult = new SignResult();
		try {
			commentView.build();
			this.view = commentView.getView();
		} catch (Throwable error) {
			String detail = error.getMessage();
			if(detail!=null)
			{
				Log.w("AnySignLogger", detail);
			}
			// Only an OutOfMemoryError is reported to the listener, with a fixed error code. Any
			// other failure is just logged, and the method then returns -1 because view stays
			// null.
			if(error instanceof OutOfMemoryError)
			{
				if(listener!=null){
					// Comment Cids carry a 300 offset, so massIndex 305 is reported as signIndex
					// 5.
					signResult.signIndex=massIndex-300;
					signResult.signType=SignatureType.SIGN_TYPE_COMMENT;
					signResult.resultCode=31000404;
					listener.onSignResult(signResult);}
			}
		}


		// The callback is attached even when the build failed.
		commentView.setCallback(new CommentViewCallback(this));

		return view==null?-1:0;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// getExtras() returns null when the intent has no extras, and the call here would then
		// throw.
		massIndex=this.getIntent().getExtras().getInt("MassIndex");
		AnySignMemcache cacheData = AnySignMemcache.getInstance();
		configManager=ConfigManager.getInstance(this);
		// Clears the ConfigManager's buffer before the new comment view is built.
		this.configManager.clearBuffer();
		listener=cacheData.getOnSignatureResultListener();
		// On any nonzero result the activity finishes before setContentView, so a null view is
		// never set.
		if(ShowView(cacheData)!=0)
		{
			finish();
			return;
		}

		setContentView(view);

	}






	/**
	 * Drops references to the view, the data and the listener so they can be collected once the
	 * screen is gone.
	 */
	@Override
	public void onDestroy() {
		view =null;
		commentObj=null;
		massIndex=-1;
		configManager = null;
		commentView = null;
		signResult = null;
		listener = null;

		super.onDestroy();

	}

}
