/*
 * Request task for "getdiscusscommentlistnew" whose reply goes through
 * ListCommentResult.fromDiscussCommentJsonObject, not the factory the image-comment task uses.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListCommentResult;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetDiscussCommentsTask extends BaseApiRequestTask<ListCommentResult>{

	public GetDiscussCommentsTask(Bundle loginBundle) {
		super(loginBundle);
	}

	@Override
	protected String getCommandType() {
		return "getdiscusscommentlistnew";
	}

	/**
	 * Both comment tasks return a ListCommentResult, but this one builds it with its own parser
	 * method.
	 */
	@Override
	protected ListCommentResult onHandleResponse(JSONObject object) throws Exception {
		return ListCommentResult.fromDiscussCommentJsonObject(object);
	}
	
}
