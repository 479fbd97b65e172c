/*
 * Fetches category data through WebService.categoryUpdate, keeps the reply for getResult, and
 * returns its success flag. A null reply or any caught exception yields false; after an exception,
 * result keeps whatever it held before.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.CategoryResult;

public class CategoryUpdatetask extends NetworkTask{

	private CategoryResult result;

	public CategoryUpdatetask(Context context) {
		super(context,"",null);
	}

	public void setListener(NetworkTaskListener listener) {
		this.networkTaskListener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		try {
			WebService webService = new WebService();
			// params are ignored because this request takes no arguments.
			result = webService.categoryUpdate();
			
			if(result!=null) {
				return result.isSuccess();
			}
			
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public CategoryResult getResult() {
		return result;
	}

	public void setResult(CategoryResult result) {
		this.result = result;
	}
	
	
}
