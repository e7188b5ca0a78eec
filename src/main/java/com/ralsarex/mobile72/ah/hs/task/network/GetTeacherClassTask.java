/*
 * Sends the "getgroupinfo" command through the base API request task and converts the JSON reply
 * into a ListTeacherClass.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListTeacherClass;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetTeacherClassTask extends BaseApiRequestTask<ListTeacherClass> {

	public GetTeacherClassTask(Bundle b) {
		super(b);
	}

	@Override
	protected String getCommandType() {
		return "getgroupinfo";
	}

	@Override
	protected ListTeacherClass onHandleResponse(JSONObject jsonObject) throws
            Exception {

		// Any failure inside ListTeacherClass.fromJsonObject passes up as the declared Exception.
		return ListTeacherClass.fromJsonObject(jsonObject);
	}

}
