package com.ralsarex.mobile72.ah.hs.task.clazzwork;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.Attachment;

public class UploadAttachmentTask extends BaseClazzWorkRequestTask<Attachment> {

	public UploadAttachmentTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "attachment/upload";
	}

	@Override
	protected Attachment onHandleResponse(String str) throws Exception {
		return gson.fromJson(str, new TypeToken<Attachment>() {
		}.getType());
	}
}
