/*
 * Abstract base for the app's background commands, built on AsyncTask and bound to a
 * ValvozoCompanyBase that supplies the activity. It holds a command id with two parameters and a
 * ticket. It works out the company server address from stored login info and caches it, and from
 * that address derives the API and plugin URLs. When a subclass finishes, onTaskFinished hands the
 * task to the first listener that is set: the command reactor, then the column view, then the
 * owning activity. It also offers a retry/cancel dialog shared by all tasks, plus progress and
 * toast helpers.
 */
package com.valvozo.android.asynctask;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valvozo.android.columnview.IColumnView;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.util.ValvozoCompanyBase;

import org.json.JSONObject;

@SuppressLint("ParserError")
public abstract class ValvozoCompanyTask extends AsyncTask<Integer, Integer, Integer> 
{
	/**
	 * Filled lazily by getCompanyServer and then reused; it stays null while no usable value is
	 * stored.
	 */
	String companyServer;
	ValvozoCompanyBase act;
	public ProgressDialog myProgressBox;
	int cmdId;
	Object param1;
	Object param2;

	String ticket;
	IColumnView	columnView;	
	public void setTicket( String tk ){
		ticket = tk;
	}	
	
	// 用来标志命令结果
	public static final int	RS_SUCCEEDED 	= 1;
	public static final int RS_FAILED 		= 2;
	public static final int RS_CANCELED 	= 3;
	
	/**
	 * Holds one of the RS_ constants once set. Subclasses set it; the cancel button of the retry
	 * dialog can also set it.
	 */
	int resultStatus;
	public int getResultStatus(){
		return resultStatus;
	}	
	
	public String getCommdName(){ 
		return "ValvozoCompanyTask";
	}
	
	public void setColumnView( IColumnView cv ){
		columnView = cv;
	}
	
	/**
	 * Returns true here; subclasses may override it to block execution.
	 */
	public boolean canExecute(){
		return true;
	}
	
	public ValvozoCompanyTask(ValvozoCompanyBase act) {
		super();
		this.act = act;
	}
	
	ICommandReactor ic;
	public void setCommandReactor( ICommandReactor ic ){
		this.ic = ic;
	}
	
	public void setCommand( int cmdId, Object param1, Object param2 ){
		this.cmdId = cmdId;
		this.param1 = param1;
		this.param2 = param2;
	}
	

	public int getCommandId(){
		return cmdId;
	}
	
	public Object getParam1(){
		return param1;
	}
	public Object getParam2(){
		return param2;
	}	
	
	/**
	 * Reads the login info only while the cache is empty. A value of 5 characters or fewer, or a
	 * getString failure, leaves companyServer null, so the next call tries again.
	 */
	public void getCompanyServer() {
		if ( companyServer==null  ){
			DT_ValvozoDataUtil data = new DT_ValvozoDataUtil( act.getActivity() );
			
			JSONObject loginInfo = data.getLoginInfo();
			if ( loginInfo!=null && loginInfo.has("companyServer") ){
				
				String srv = null;
				try {
					srv = loginInfo.getString("companyServer");
				} catch (Exception e) { }
				if ( srv!= null && srv.length()>5 )
					companyServer = srv;
			}
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	String getCompanyUrl(){
		
		getCompanyServer();
		
		if ( companyServer!=null ){
			StringBuilder sb = new StringBuilder();
			sb.append("http://").append(companyServer).append("/").append("company-client-api.jsp?cid=");
			return sb.toString();
		}else {
			return null;
		}
	}


	// 用 plugin.<服务器>:<端口-1> 替换 apiurl 中的主机部分
	String getCompanyPluginUrl(){
		
		getCompanyServer();
		
		JSONObject js = act.getPluginDesc();
		if ( js!=null && js.has( "apiurl" )  )
		{
			try{
				String apiurl = js.getString( "apiurl" );
				if ( apiurl.length()>5 ){
					
					String srv = companyServer;
					int idx = srv.lastIndexOf(':');
					int port = Integer.valueOf(srv.substring( idx+1 ));
					port--;
					srv = srv.substring( 0 ,idx );
					StringBuilder sb = new StringBuilder();
					sb.append("plugin.").append(srv).append(":").append(port);
					srv = sb.toString();
					
					idx = apiurl.indexOf( "://" );
					sb.setLength(0);
					sb.append( apiurl.substring(0, idx+3) )
					  .append(srv)
					  .append("/")
					  ;
					apiurl = apiurl.substring( idx+4 );
					idx = apiurl.indexOf('/');
					sb.append( apiurl.substring(idx+1) );
					return sb.toString();
					
				}
			}catch (Exception e ){
				
			}
		}
		
		return null;

	}

	
	/**
	 * Static, so every task instance shares one retry dialog. A second error while it is still
	 * showing does not open another dialog.
	 */
	static AlertDialog alert = null;
	String	errorMessage ;

	/** 
	 * 出错后调用这个函数，弹出重试和取消对话框；如果用户单击了重试，后续什么都不会发生；
	 * 如果取消，状态设置为取消状态；
	 * 
	 * 注意使用这个函数，errorMessage 必须正确设置；
	 * 
	 */
	void showRetryAndCancel(){
		// Nothing is shown once the activity is finishing, because building a dialog on it is
		// pointless at that stage.
		if ( act.getActivity().isFinishing() ) return;
		if ( alert !=null ){
			// While a dialog is visible the call returns at once, and the message already on
			// screen stays.
			if ( alert.isShowing() ) return;
			alert.dismiss();
			alert = null;
		}
		
		alert = new AlertDialog.Builder( act.getActivity() ).create();
		alert.setMessage(errorMessage);
		alert.setCancelable(true);
		
		alert.setButton( AlertDialog.BUTTON_POSITIVE, "重试", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
			}
		});
		// The cancel button only dismisses the dialog and records RS_CANCELED. No listener is
		// notified from here.
		alert.setButton( AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
				resultStatus = RS_CANCELED;
				
				
			}
		});

		alert.show();

	}
	
	//当交易执行完成后调用此函数
	//--------------------------------------
	public	void onTaskFinished( ){
		// Only one target is notified, in order of priority: reactor first, then column view, then
		// the activity.
		if ( ic!=null )
			ic.onTaskResult( this );
		else
		if ( columnView!=null ){
			columnView.onCommandFinished( null, this );
			
		}else
			act.onCommandFinished( ic, this );
	}


	public void showProgress(String theTitle,String theMessage) {
		// The dialog is indeterminate and is kept in myProgressBox so that hideProgress can close
		// it later.
		myProgressBox = ProgressDialog.show( act.getActivity(), theTitle, theMessage,true);
	}
	
	public void hideProgress(){
		// Clearing the field makes repeated calls do nothing.
		if ( myProgressBox!=null ){
			myProgressBox.dismiss();
			myProgressBox = null;
		}
	}
	
	public void showToast( String string){
		Toast.makeText( act.getActivity(), string, Toast.LENGTH_LONG).show();
	}

	
	public void executeTask(){
		// Passes 0 as the only parameter. An AsyncTask instance can be executed only once, so each
		// run needs a new task.
		execute( 0 );
	}
	
}
