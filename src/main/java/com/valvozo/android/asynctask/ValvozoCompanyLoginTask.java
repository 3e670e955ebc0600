/*
 * Builds a login request from the action, the extra query text and the ticket held by its base
 * classes, then runs it on the AsyncTask background thread. Queued form pairs are sent as a UTF-8
 * POST; with none queued, a plain GET is made. The response text goes into resultString.
 */
package com.valvozo.android.asynctask;

import android.annotation.SuppressLint;

import com.valvozo.android.utils.BT_HttpDownloader;
import com.valvozo.util.ValvozoCompanyBase;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.entity.UrlEncodedFormEntity;

@SuppressLint("ParserError")
public class ValvozoCompanyLoginTask extends ValvozoCompanyAPITask {
	
	public ValvozoCompanyLoginTask(ValvozoCompanyBase act) {
		super(act);
	}

	@Override
	public String getCommdName(){ 
		return "ValvozoCompanyLoginTask";
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		BT_HttpDownloader dl = new BT_HttpDownloader(act.getActivity());
		dl.setToastError(false);
		
		StringBuilder sb = new StringBuilder();
		sb.append( "http://login.portal.example:8080/" );
		sb.append( "login/userlogin.do?" );
		sb.append("&act=").append(action);
		sb.append( moreParams == null ? "" : moreParams );
		// The ticket is added only when it is longer than 8 characters, so a null or short ticket
		// is left out of the URL.
		if ( ticket != null && ticket.length()>8 )
		sb.append("&ticket=").append(ticket);
		
		downloadUrl = sb.toString();

		if ( nvp.size()>0 )
		try {
			// If the UTF-8 form entity cannot be built, the exception is only printed and
			// resultString keeps its previous value.
			resultString = dl.postUrl(downloadUrl, "utf-8", new UrlEncodedFormEntity(nvp, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} else
		resultString = dl.downloadUrl(downloadUrl);
		
		return null;
	}
}
