/*
 * Downloads plugin files for a company and shows progress in a horizontal dialog that opens as
 * soon as the object is built. In the background it fetches the company function list and picks
 * plugin ids above 10000: either the one matching functionId plus its dependencies, or every
 * plugin with its dependencies. For each id it saves desc.txt and every data file that desc.txt
 * lists under files/plugin/<id>/. The flags succeeded and exp are set on the background thread and
 * read in onPostExecute, which turns the same dialog into a success or failure view.
 */
package com.valvozo.android.asynctask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ParserError")
public class ValvozoPluginDownloader extends
		AsyncTask<Integer, Integer, Integer> {

	Activity		act;
	/**
	 * companyId and ticket go into the function-list query. A functionId above 10000 selects
	 * single-plugin mode.
	 */
	long 			companyId = 0;
	String 			ticket = "";
	int 			functionId = 0;
	boolean 		succeeded = false;
	private DefaultHttpClient httpClient = null;
	Exception		exp = null;
	
	public ValvozoPluginDownloader( Activity act ) {
		this.act = act ;
		
		// The dialog is built and shown in the constructor, so the object must be created on the
		// UI thread.
		dialog = new ProgressDialog( act );
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("更新插件");
		dialog.setMessage("请稍等...");
		dialog.setMax(100);
		dialog.setProgress(0);
		dialog.setCancelable(false);
		
		dialog.setButton( AlertDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setButton( AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
				// success and failure updates do not run.
				ValvozoPluginDownloader.this.cancel(true);
			}
		});
		dialog.show();
		// The "done" button stays hidden until onPostExecute reports success.
		dialog.getButton( AlertDialog.BUTTON_POSITIVE ).setVisibility(View.GONE);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * Lines are joined with no separators. Any read or decode error returns null, and the JSON
	 * parse that follows then fails.
	 */
	String getResultString( InputStream in ){
		try {
			InputStreamReader insr = new InputStreamReader(in, "utf-8");
			BufferedReader br = new BufferedReader(insr);
			StringBuilder sb = new StringBuilder();
			
			String data = "";
			while ((data = br.readLine()) != null) {
				sb.append(data);
			}
			
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public void setCompanyId(long cid) {
		companyId = cid;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public void setFunctionId(int id) {
		functionId = id;
	}
	
	//取得插件路径
	String getPluginDirectory( long pluginId ){
		
		StringBuilder sb = new StringBuilder();
		sb.append(act.getFilesDir());
		sb.append("/plugin/").append(pluginId).append("/");
		File fd = new File( sb.toString() );
		fd.mkdirs();
		
		return sb.toString();
	}
	
	DefaultHttpClient httpClient(){
		return new DefaultHttpClient();
	}
	
	private File pluginFile( String dir, String fileName ) throws IOException {
		// Both paths are made canonical first. A name that resolves outside the plugin directory,
		// such as "../x", or to the directory itself, throws an IOException.
		File base = new File( dir ).getCanonicalFile();
		File f = new File( base, fileName ).getCanonicalFile();
		if ( !f.getPath().startsWith( base.getPath() + File.separator ) )
			throw new IOException("invalid file name: " + fileName);
		return f;
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		
		StringBuilder sb = new StringBuilder();

		sb.append("http://api.portal.example/");

		sb.append("company-client-api.jsp?cid=");
		sb.append(companyId);
		sb.append("&act=item_list&func=companyfunctionlist");
		sb.append("&ticket=").append(ticket);
		
		try {
			HttpURLConnection hc = (HttpURLConnection) new URL(sb.toString()).openConnection();
			// Any other response code skips the whole update. succeeded stays false and exp stays
			// null, so the generic failure message is shown.
			if ( hc.getResponseCode() == 200 ) {
				String pluginDesc = getResultString(hc.getInputStream());
	        
				JSONObject plugin = new JSONObject(pluginDesc);	
				JSONArray pluginArray = plugin.getJSONArray("itemlist");
				
				ArrayList<Integer> funcExtArray = new ArrayList<Integer>();
				// Single-plugin mode: only the list entry whose functionExt equals functionId is
				// taken, along with its dependencies.
				if ( functionId > 10000 )  { //单个插件扩展功能

					for ( int i = 0; i < pluginArray.length(); i++ ){
					
						JSONObject pluginItem = pluginArray.getJSONObject(i);
						int functionExt = pluginItem.getInt("functionExt");
						if( functionExt == functionId ){ 
							funcExtArray.add(functionExt);
							
							if ( pluginItem.has("depends") ) {
								String ss = pluginItem.getString("depends");
								// Example: "10002|abc|5" adds 10002, skips "abc" because it is not
								// a number, and skips 5 because it is not above 10000. Duplicates
								// are not removed, so an id that appears twice is downloaded
								// twice.
								String sa[] =  ss.split("\\|");
								for ( int j = 0; j < sa.length; j++ ) {
									try {
										functionExt = Integer.valueOf(sa[j]);
										if ( functionExt > 10000 ) {
											funcExtArray.add(functionExt);
										}
									} catch (Exception ex) {
										
									}
									
								}
							}
						}
					}
				}
				else {  //全部插件
					// Every entry contributes its own id when above 10000, plus any dependency ids
					// above 10000.
					for ( int i = 0; i < pluginArray.length(); i++ ){
					
						JSONObject pluginItem = pluginArray.getJSONObject(i);
						int functionExt = pluginItem.getInt("functionExt");
						if ( functionExt > 10000 ) {
							funcExtArray.add(functionExt);
						}	
						if ( pluginItem.has("depends") ) {
							String ss = pluginItem.getString("depends");
							String sa[] =  ss.split("\\|");
							for ( int j = 0; j < sa.length; j++ ) {
								try {
									functionExt = Integer.valueOf(sa[j]);
									if ( functionExt > 10000 ){
										funcExtArray.add(functionExt);
									}
								} catch (Exception ex) {
									
								}
								
							}
						}
					}
				}		
				
				for ( int i = 0; i < funcExtArray.size(); i++ ){

					int functionExt = funcExtArray.get(i);
					
					sb.setLength(0);
                    sb.append("http://api.portal.example/");
                    
                    sb.append("plugin/desc.jsp?pluginid=");
                    sb.append(functionExt);
                    sb.append("&deviceType=2");
                    HttpURLConnection descConn = (HttpURLConnection)new URL(sb.toString()).openConnection();
					// Any non-200 response throws. The rest of the run is abandoned, and files
					// already saved stay on disk.
					if ( descConn.getResponseCode() != 200 )
						throw new RuntimeException("download error") ;	

					InputStream ins = descConn.getInputStream();
					File ff = new File( getPluginDirectory(functionExt)+"desc.txt" );
					// The description is written to desc.txt and also kept in memory, so it can be
					// parsed without reading the file back.
					ByteArrayOutputStream bf = new ByteArrayOutputStream(10240);
					FileOutputStream fo = new FileOutputStream( ff );
					byte buf[] = new byte[1024*5];
					try {
						for (;;) {
							int cnt = ins.read(buf);
							if (cnt > 0) {
								fo.write(buf, 0, cnt);
								bf.write(buf, 0, cnt);
							}
							// The loop ends at the first read that returns 0 or -1.
							if (cnt <= 0)
								break;
						}
					} finally {
						fo.close();
						ins.close();
					}
					
					String ss = new String( bf.toByteArray(), "utf-8");
					JSONObject pluginDict = new JSONObject( ss );
					JSONArray dataList = pluginDict.getJSONArray("datalist");	
					for ( int j = 0; j < dataList.length(); j++ ){
					
						int dataId = dataList.getJSONObject(j).getInt("id");
						String fileName = dataList.getJSONObject(j).getString("fileName");
						
						sb.setLength(0);
                        sb.append("http://api.portal.example/");
                        
                        sb.append("plugin/data.jsp?pluginid=");
                        sb.append(functionExt);
                        sb.append("&dataid=").append(dataId);
                        HttpURLConnection dataConn = (HttpURLConnection)new URL(sb.toString()).openConnection();
						if ( dataConn.getResponseCode() != 200 )
							throw new RuntimeException("download error") ;	
						
						ins = dataConn.getInputStream();

						// fileName comes from the server's description, so it goes through
						// pluginFile before anything is written.
						File dataFile = pluginFile( getPluginDirectory(functionExt), fileName );
						FileOutputStream dataOut = new FileOutputStream( dataFile ); 

						try {
							for (;;) {
								int cnt = ins.read(buf);
								if (cnt > 0) {
									dataOut.write(buf, 0, cnt);
								}
								if (cnt <= 0)
									break;
							}
						} finally {
							dataOut.close( );
							ins.close();
						}
					}
					
					// Progress is computed before the current plugin is counted. With 4 plugins it
					// reports 0, 25, 50 and 75. onPostExecute sets 100 when the run succeeds.
					int percent = (int)(((float)i/(float)funcExtArray.size()*100)); 
					publishProgress( percent );
				}
				
				// A single plugin that the list doesn't hold updates nothing.
				succeeded = functionId <= 10000 || funcExtArray.size() > 0;
			}
			
		} catch (Exception e) {
			// Any failure lands here, and its message is shown in the dialog later. The exception
			// is caught, so AsyncTask still calls onPostExecute.
			exp = e;
		}		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if ( succeeded ){
			dialog.setMessage("更新完成！");
			dialog.setProgress(100);
			// On success the cancel button is hidden and the done button is shown, so the user
			// closes the dialog through "done".
			dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).setVisibility(View.GONE);
			dialog.getButton( AlertDialog.BUTTON_POSITIVE ).setVisibility(View.VISIBLE);
		} else {
			if ( exp != null ){
				exp.printStackTrace();
				dialog.setMessage(exp.getMessage());
			} else {
				dialog.setMessage("更新失败，确认网络畅通后重试！");
			}
			// On failure the dialog stays open with the cancel button, and the bar goes back to 0.
			dialog.setProgress(0);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Receives the percent values published from doInBackground.
		dialog.setProgress(values[0]);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	private ProgressDialog dialog;

}
