/*
 * Turns a JSON description of a column into a View: createColumnView reads the integer "function"
 * and an optional "style", functionToClass maps that id to a fully qualified class name, and the
 * class is loaded and built reflectively through its public (Context, AttributeSet) constructor. A
 * style, when present, reaches the new view inside a ColumnViewAttributeSet; otherwise the
 * attribute set is null. Two more static tables turn ids into string keys and names back into ids,
 * the second choosing between two ids by a flag. The three tables cover overlapping but different
 * id sets, and no method keeps state between calls.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valvozo.util.ColumnViewAttributeSet;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

/**
 * Holds only static lookups and no fields, so its methods can be called in any order.
 */
public class ColumnViewFactory {
/**
 * Returns a new view for the JSON's "function" id, or null when the id is missing, unmapped, or
 * its class cannot be loaded or constructed; each such failure is only printed as a stack trace.
 */
public static View createColumnView(Activity act,JSONObject js){
		
		int intfunctionid=0;
		String strstyle=null;
		String strclass=null;
		View view=null;
		
		try{
			// getInt throws JSONException when "function" is absent or not numeric, which jumps
			// straight to the catch and leaves the result null.
			intfunctionid=js.getInt("function");
			// The has() check keeps a missing style from throwing, since the key is optional.
			if(js.has("style"))strstyle=js.getString("style");
			// Yields null for unmapped ids such as 0 or 22; Class.forName(null) then throws
			// NullPointerException, which the catch below absorbs.
			strclass=functionToClass(intfunctionid);
			
			// column views are created reflectively through their (Context, AttributeSet) constructor
			Class<?> cls=Class.forName(strclass);
			// getConstructor finds only a public constructor with exactly these two parameter
			// types; a class without one throws NoSuchMethodException and the method returns null.
			Constructor<?> constructor=cls.getConstructor(Context.class,AttributeSet.class);
			
			// With no style the view is built with a null AttributeSet, so every mapped
			// constructor has to accept null here.
			AttributeSet aSet=null;
			if(strstyle!=null){
				// ColumnViewAttributeSet is used as the AttributeSet carrying the style string;
				// for example {"function":8,"style":"x"} builds CV_WebView with this set, while
				// {"function":8} builds it with null.
				ColumnViewAttributeSet cvas=new ColumnViewAttributeSet();
				cvas.setColumnViewStyle(strstyle);
				aSet=cvas;
			}
			
			// The activity is passed as the Context; an exception thrown inside the constructor
			// arrives wrapped in InvocationTargetException, which is caught like the rest.
			view=(View) constructor.newInstance(act,aSet);
			
		}catch(Exception e){e.printStackTrace();}
		
		return view;
	}
	
	/**
	 * Maps a function id to a class name and returns null for any id without a case. Some ids
	 * share a class: 8 and 104 give CV_WebView, 16 and 118 give CV_CompanyHomepage, and 17 and 18
	 * give CV_ApplyMember.
	 */
	private static String functionToClass(int functionid){
		String strclass=null;
		switch(functionid){
			case 1: strclass="com.valvozo.android.columnview.CV_AboutUs";break;
			case 2: strclass="com.valvozo.android.columnview.CV_ContactUs";break;
			case 3: strclass="com.valvozo.android.columnview.CV_AboutSoftware";break;
			case 4: strclass="com.valvozo.android.columnview.CV_LeaveMessage";break;
			case 5: strclass="com.valvozo.android.columnview.CV_UserCenterViewNew";break;
			case 6: strclass="com.valvozo.android.columnview.CV_UserCart";break;
			case 7: strclass="com.valvozo.android.columnview.CV_UserFavorite";break;
			case 8: strclass="com.valvozo.android.columnview.CV_WebView";break;
			
			case 9: strclass="com.valvozo.android.columnview.CV_BBSForum";break;
			case 10: strclass="com.valvozo.android.columnview.CV_QuitApp";break;
			case 11: strclass="com.valvozo.android.columnview.CV_MessageList";break;
			case 12: strclass="com.valvozo.android.columnview.CV_CompanyWebMap";break;
			case 13: strclass="com.valvozo.android.columnview.CV_AlbumList";break;
			case 14: strclass="com.valvozo.android.columnview.CV_SupplydemandList";break;
			case 15: strclass="com.valvozo.android.columnview.CV_YellowpageList";break;
			case 16: strclass="com.valvozo.android.columnview.CV_CompanyHomepage";break;
			case 17: strclass="com.valvozo.android.columnview.CV_ApplyMember";break;
			case 18: strclass="com.valvozo.android.columnview.CV_ApplyMember";break;
			
			case 19: strclass="com.valvozo.android.columnview.CV_SelectCity";break;
			case 20: strclass="com.valvozo.android.columnview.CV_UserLoginNew";break;
			case 21: strclass="com.valvozo.android.columnview.CV_UserRegister";break;
			
			case 401: strclass="com.valvozo.android.columnview.CV_PublishLeaveMessage";break;
			
			case 101: strclass="com.valvozo.android.columnview.CV_NewsList";break;
			case 102: strclass="com.valvozo.android.columnview.CV_ProductList";break;
			case 103: strclass="com.valvozo.android.columnview.CV_GroupMenuPage";break;
			case 104: strclass="com.valvozo.android.columnview.CV_WebView";break;
			case 105: strclass="com.valvozo.android.columnview.CV_CompanyContactList";break;
			case 106: strclass="com.valvozo.android.columnview.CV_CompanyChatList";break;
			case 107: strclass="com.valvozo.android.columnview.CV_ProductPriceList";break;
			case 108: strclass="com.valvozo.android.columnview.CV_CompanyCustomerList";break;
			case 110: strclass="com.valvozo.android.columnview.CV_UserDailyWorkblogList";break;
			case 111: strclass="com.valvozo.android.columnview.CV_UserDailyWorkblogItemList";break;
			
			case 114: strclass="com.valvozo.android.columnview.CV_CompanyFunctionList";break;
			case 115: strclass="com.valvozo.android.columnview.CV_CompanyDepartmentList";break;
			case 116: strclass="com.valvozo.android.columnview.CV_CompanyDraftList";break;
			case 117: strclass="com.valvozo.android.columnview.CV_CompanyMessageList";break;

			case 118: strclass="com.valvozo.android.columnview.CV_CompanyHomepage";break;
			case 119: strclass="com.valvozo.android.columnview.CV_CompanyTalkDetail";break;
			case 120: strclass="com.valvozo.android.columnview.CV_CompanyFileList";break;
			case 121: strclass="com.valvozo.android.columnview.CV_CompanyTalk_CollectList";break;
			case 122: strclass="com.valvozo.android.columnview.CV_CompanyTalk_PublishList";break;
			
			case 1001: strclass="com.valvozo.android.columnview.CV_NewsDetail";break;
			case 1002: strclass="com.valvozo.android.columnview.CV_ProductDetail";break;
			case 1003: strclass="com.valvozo.android.columnview.CV_BoardForum";break;
			case 1004: strclass="com.valvozo.android.columnview.CV_ProductPriceDetail";break;
			case 1301: strclass="com.valvozo.android.columnview.CV_PostFollow";break;
			case 1302: strclass="com.valvozo.android.columnview.CV_PublishPost";break;
			case 1303: strclass="com.valvozo.android.columnview.CV_ReplyPost";break;
			case 1401: strclass="com.valvozo.android.columnview.CV_SupplydemandDetail";break;
			
			
			case 1402: strclass="com.valvozo.android.columnview.CV_ShowAlbum";break;
			
			case 1403: strclass="com.valvozo.android.columnview.CV_ChatItemList";break;
			case 1405: strclass="com.valvozo.android.columnview.CV_UserInfoView";break;
			case 1406: strclass="com.valvozo.android.columnview.CV_CreateChatGroupViewNew";break;
			case 1407: strclass="com.valvozo.android.columnview.CV_EditUserInfoView";break;
			// These two classes lie outside the columnview package but are built the same way, so
			// they also need a public (Context, AttributeSet) constructor and must be Views for
			// the cast in createColumnView.
			case 1408: strclass="com.valvozo.widget.calendar.MyCalendarView";break;
			case 1409: strclass="com.valvozo.android.view.NewsVideoView";break;
			case 1410: strclass="com.valvozo.android.columnview.CV_UserInfoViewNew";break;
			case 1411: strclass="com.valvozo.android.columnview.CV_UserManagementView";break;
			case 1412: strclass="com.valvozo.android.columnview.CV_AdvancedFunctionView";break;
			case 1413: strclass="com.valvozo.android.columnview.CV_PublishArticalView";break;
			case 1414: strclass="com.valvozo.android.columnview.CV_SettingsView";break;
			case 1415: strclass="com.valvozo.android.columnview.CV_FeedBackView";break;
			case 1416: strclass="com.valvozo.android.columnview.CV_CompanyRegister_Name";break;
			case 1417: strclass="com.valvozo.android.columnview.CV_CompanyRegister_ConfirmName";break;
			case 1418: strclass="com.valvozo.android.columnview.CV_CompanyRegister_Mobile";break;
			case 1419: strclass="com.valvozo.android.columnview.CV_CompanyRegister_Password";break;
			
			case 1420: strclass="com.valvozo.android.columnview.CV_CompanyRegister_Appeal";break;
			
			case 1421: strclass="com.valvozo.android.columnview.CV_HomePage_Publish";break;
			case 1422: strclass="com.valvozo.android.columnview.CV_Location_Address";break;
			case 1423: strclass="com.valvozo.android.columnview.CV_Register_SelectCompany";break;
			case 1424: strclass="com.valvozo.android.columnview.CV_QR_Codes";break;
			case 1425: strclass="com.valvozo.android.columnview.CV_CompanyFileDetail";break;
			case 1426: strclass="com.valvozo.android.columnview.CV_Register_Verify";break;
			case 1427: strclass="com.valvozo.android.columnview.CV_UserInfo_EditItem";break;
			case 1428: strclass="com.valvozo.android.columnview.CV_CompanyInfo";break;
	
			case 1501: strclass="com.valvozo.android.columnview.CV_YellowpageDetail";break;
			case 1502: strclass="com.valvozo.android.columnview.CV_YellowpageAboutDetail";break;
			case 1503: strclass="com.valvozo.android.columnview.CV_YellowpageProductList";break;
			case 1601: strclass="com.valvozo.android.columnview.CV_OrderDetailList";break;
		}
		
		return strclass;
	}
	/**
	 * Maps an id to a string key, or null when the id is not listed. Its id set differs from
	 * functionToClass: 22 to 24 have keys but no class, and many class ids have no key. 21 and 23
	 * share a key, as do 120 and 1425.
	 */
	public static String functionIdToName(int functionid){
		String key=null;
		switch(functionid){
		
			case 1: key="aboutus_webview";break; 
			case 2: key="contactus";break;
			case 3: key="aboutsoftware";break;
			case 4: key="leavemessage";break;
			case 5: key="usercenter_webview";break;
			case 6: key="usercart";break;
			case 7: key="collect";break;
			case 8: key="webview";break;
			
			case 9: key="forumlist";break;
			case 10: key="quitapp";break;
			case 11: key="message";break;
			case 12: key="companymap";break;
			case 13: key="albumlist";break;
			case 14: key="supplydemand";break;
			case 15: key="yellowpage";break;
			case 16: key="homepageview";break;
			case 17: key="makeappointment";break;
			case 18: key="applymember";break;
			
			case 19: key="selectcity_webview";break;
			case 20: key="userlogin_webview";break;
			case 21: key="userregister_webview";break;
			
			case 22: key="publishnews_webview";break;
			
			case 23: key="userregister_webview";break;
			case 24: key="productlist_webview";break;
			case 101: key="news";break;
			case 102: key="product";break;
			case 103: key="groupmenu";break;
			case 104: key="navurl";break;
			case 105: key="companycontactlist";break;
			case 106: key="mychatlist";break;
			case 107: key="productpricelist";break;
			case 108: key="companycustomerlist";break;
			
			// The key has a capital F, and functionNameToId compares names with case-sensitive
			// equals against "companyfile", so this key does not map back to 120.
			case 120: key="companyFile";break;
			case 1425: key="companyFile";break;
		}
		
		return key;
	}
	
	/**
	 * Returns 0 for null or unmatched names; equals is called on the literal, so a null name never
	 * throws. For the paired names the flag picks one of two ids, e.g. "companyevent" gives 10036
	 * when true and 10034 when false.
	 */
	public static Long functionNameToId(String functionname,boolean isopendetail){ //function name to function id
		Long functionid=0L;
		
		// The first five names return the same id whatever isopendetail is.
		if("companycontactlist".equals(functionname)){
			functionid=105L;
		}else if("mychatlist".equals(functionname)){
			functionid=106L;
		}else if("dailyworkbloglist".equals(functionname)){
			functionid=110L;
		}else if("postfollow".equals(functionname)){
			functionid=1301L;
		}else if("chatlist".equals(functionname)){
			functionid=1403L;
		}else if("companyuserschedule".equals(functionname)){
			// The 10000-range ids returned by this and the following branches have no case in
			// functionToClass, so passing one to createColumnView yields null.
			if(isopendetail)functionid=10003L;
			else functionid=10002L;
		}else if("companyattendancerecord".equals(functionname)){
			if(isopendetail)functionid=10005L;
			else functionid=10004L;
		}else if("companyapply".equals(functionname)){
			if(isopendetail)functionid=10010L;
			else functionid=10007L;
		}else if("companyleaveapply".equals(functionname)){
			if(isopendetail)functionid=10026L;
			else functionid=10024L;
		}else if("companybusiness".equals(functionname)){
			if(isopendetail)functionid=10032L;
			else functionid=10031L;
		}else if("companyevent".equals(functionname)){
			if(isopendetail)functionid=10036L;
			else functionid=10034L;
		}else if("companyeventapply".equals(functionname)){
			if(isopendetail)functionid=10038L;
			else functionid=10037L;
		}else if("companymeeting".equals(functionname)){
			if(isopendetail)functionid=10030L;
			else functionid=10028L;
		}else if("companyevolve".equals(functionname)){
			if(isopendetail)functionid=10049L;
			else functionid=10047L;
		}else if("companyproject".equals(functionname)){
			if(isopendetail)functionid=10044L;
			else functionid=10042L;
		}else if("companytalk".equals(functionname) || "companyhomedynamic".equals(functionname)){
			if(isopendetail)functionid=119L;
			else functionid=118L;
		}else if("companyfile".equals(functionname)){
			if(isopendetail)functionid=1425L;
			else functionid=120L;
		}
		return functionid;
	}
}
