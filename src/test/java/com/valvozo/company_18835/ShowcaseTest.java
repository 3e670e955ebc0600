/*
 * Exercises the company-presentation columns reached from the "more" tab through
 * NewsTest.openMore: photo albums and the photo pager, supply and demand ads, yellow pages with a
 * company card, the contact page's dial and mail intents, the map page's centring script, the
 * guest book and the sign-up form. Each test checks the rows shown and the function number in the
 * next started column's JSON. For the forms it also checks the toast and the record StubServer
 * stored.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.valvozo.stubserver.StubServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the company shows of itself, from the "more" tab: albums, ads, yellow pages, contact, map. */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseTest {

	@Rule
	public AppDriver.Server server = new AppDriver.Server();

	@Test
	public void anAlbumShowsItsPhotosAndThePagerOpensOnTheTappedOne() throws Exception {
		Activity albums = NewsTest.openMore("相册");
		List<String> texts = AppDriver.texts(albums);
		assertTrue(texts.toString(), texts.contains("秋季团建，照片3张"));
		assertTrue(texts.toString(), texts.contains("张江研发中心，照片2张"));
		AppDriver.tap(albums, "2025年度员工大会，照片3张");
		Intent i = AppDriver.nextStarted(0);
		// An album opens column 1402, which shows only that album's photos: a picture of another
		// album must not appear.
		assertEquals(1402, AppDriver.column(i).getInt("function"));
		Activity photos = AppDriver.start(i);
		AppDriver.idle(1000);
		texts = AppDriver.texts(photos);
		assertTrue(texts.toString(), texts.contains("优秀员工合影"));
		assertTrue(texts.toString(), !texts.contains("流体实验室"));
		AppDriver.tap(photos, "优秀员工合影");
		Activity pager = AppDriver.start(AppDriver.nextStarted(0));
		// the album's three pictures, newest first as the grid shows them, on the tapped one
		ViewPager vp = (ViewPager) AppDriver.views(pager, ViewPager.class).get(0);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
	}

	@Test
	public void adsFilterByCategoryAndAnAdShowsTheContactsItHas() throws Exception {
		Activity ads = NewsTest.openMore("供求信息");
		((RadioButton) AppDriver.find(ads, "求购")).setChecked(true);
		AppDriver.idle(1000);
		List<String> texts = AppDriver.texts(ads);
		assertTrue(texts.toString(), texts.contains("求购二手数控车床"));
		assertFalse(texts.toString(), texts.contains("供应PTFE密封件"));
		AppDriver.tapRow(ads, "求购气动执行器 50台");
		Intent i = AppDriver.nextStarted(0);
		// An ad opens column 1401; its detail lists only the contact fields the ad has, which the
		// loop below checks for the telephone line.
		assertEquals(1401, AppDriver.column(i).getInt("function"));
		Activity ad = AppDriver.start(i);
		AppDriver.idle(1000);
		texts = AppDriver.texts(ad);
		assertTrue(texts.toString(), texts.contains("联系人：刘先生"));
		assertTrue(texts.toString(), texts.contains("手机：13655554444"));
		assertTrue(texts.toString(), texts.contains("求购双作用气动执行器50台，扭矩不小于200N·m，要求月底前交货。"));
		// the ad gives no telephone: that line is not shown
		for (String t : texts) {
			assertFalse(t, t.startsWith("电话："));
		}
	}

	@Test
	public void theYellowPagesOpenACompanysCardItsIntroductionAndItsProducts() throws Exception {
		Activity pages = NewsTest.openMore("企业黄页");
		List<String> texts = AppDriver.texts(pages);
		assertTrue(texts.toString(), texts.contains("电话0512-66201234"));
		AppDriver.tapRow(pages, "华东阀门制造有限公司");
		Activity card = AppDriver.start(AppDriver.nextStarted(0));
		AppDriver.idle(1000);
		texts = AppDriver.texts(card);
		assertTrue(texts.toString(), texts.contains("地址：浙江省温州市龙湾区永兴街道"));
		// Both entries start their own activity from the same card, which stays usable after the
		// first.
		AppDriver.tap(card, "企业简介");
		Activity about = AppDriver.start(AppDriver.nextStarted(0));
		AppDriver.idle(1000);
		assertTrue(AppDriver.texts(about).contains("华东阀门成立于1998年，专业生产闸阀、截止阀、球阀和蝶阀，产品通过API与CE认证，远销三十多个国家和地区。"));
		AppDriver.tap(card, "企业产品");
		Activity products = AppDriver.start(AppDriver.nextStarted(0));
		AppDriver.idle(1000);
		// that company's products, newest first, then by price
		texts = AppDriver.texts(products);
		// The company's product list leaves out products of other companies; as in the shop, entry
		// 1 of the sort dialog puts another product first.
		assertEquals("对夹式蝶阀 DN150", texts.get(texts.indexOf("下拉刷新...") + 1));
		assertFalse(texts.toString(), texts.contains("不锈钢冲压弯头 DN50"));
		AppDriver.find(products, "按发布时间").performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_list)).performItemClick(1);
		AppDriver.idle(1000);
		texts = AppDriver.texts(products);
		assertEquals("锻钢截止阀 DN25", texts.get(texts.indexOf("下拉刷新...") + 1));
		AppDriver.tap(products, "API法兰球阀 DN80");
		Intent i = AppDriver.nextStarted(0);
		// A product from the company's list opens the same 1002 detail column as the shop does.
		assertEquals(1002, AppDriver.column(i).getInt("function"));
		Activity product = AppDriver.start(i);
		AppDriver.idle(1000);
		texts = AppDriver.texts(product);
		assertTrue(texts.toString(), texts.contains("商品名称：API法兰球阀 DN80"));
		assertTrue(texts.toString(), texts.contains("优惠价：860.0"));
	}

	@Test
	public void theContactPageDialsAndWritesToTheCompany() throws Exception {
		Activity contact = NewsTest.openMore("联系我们");
		List<String> texts = AppDriver.texts(contact);
		assertTrue(texts.toString(), texts.contains("瓦尔沃佐科技有限公司"));
		assertTrue(texts.toString(), texts.contains("上海市浦东新区张江路88号"));
		AppDriver.tapRow(contact, "021-50808835");
		Intent dial = AppDriver.nextStarted(0);
		// The telephone row starts a dial intent, not a call, carrying a tel: URI of the shown
		// number.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-50808835", dial.getDataString());
		AppDriver.tapRow(contact, "service@valvozo.example");
		// The mail row's started intent wraps the send intent in its EXTRA_INTENT extra, as
		// Intent.createChooser does; the address comes as a one-element EXTRA_EMAIL array.
		Intent mail = (Intent) AppDriver.nextStarted(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "service@valvozo.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void theCompanyMapCentresOnTheCompanyOnceThePageHasLoaded() {
		Activity map = NewsTest.openMore("公司地图");
		WebView web = (WebView) AppDriver.views(map, WebView.class).get(0);
		// The map page loads first; the centring call runs only once the page has finished, sent
		// from onPageFinished as a javascript: URL with latitude, then longitude.
		assertEquals("https://map.example/parking-map.html", shadowOf(web).getLastLoadedUrl());
		// the page reports that it has loaded, as the web view does
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://map.example/parking-map.html");
		assertEquals("javascript:centerAt(31.203845,121.591216);", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theGuestBookRefusesAnEmptyMessageAndListsAWrittenOne() throws Exception {
		Activity book = NewsTest.openMore("留言板");
		List<String> texts = AppDriver.texts(book);
		assertTrue(texts.toString(), texts.contains("您好，可以定制，请拨打021-50808835联系销售部。"));
		AppDriver.tap(book, "发表留言");
		Intent i = AppDriver.nextStarted(0);
		assertEquals(401, AppDriver.column(i).getInt("function"));
		Activity form = AppDriver.start(i);
		((EditText) form.findViewById(R.id.txt_username)).setText("钱先生");
		form.findViewById(R.id.btn_submit).performClick();
		AppDriver.idle(500);
		// An empty message is refused before any request: the toast shows and the "leavemessage"
		// store keeps its two records.
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
		assertEquals(2, StubServer.items("leavemessage").size());
		((EditText) form.findViewById(R.id.txt_content)).setText("周末是否可以参观工厂？");
		form.findViewById(R.id.btn_submit).performClick();
		AppDriver.idle(1000);
		// A complete message is sent and the form closes itself; returnResult hands its result to
		// the board, which then reloads.
		assertTrue(form.isFinishing());
		AppDriver.returnResult(form, book, i);
		AppDriver.idle(1000);
		texts = AppDriver.texts(book);
		// In the board's texts the writer's name comes two entries before the message, so the new
		// entry carries the name typed on the form.
		assertEquals("钱先生", texts.get(texts.indexOf("周末是否可以参观工厂？") - 2));
	}

	@Test
	public void theSignUpOffersTheStoredCitiesAndIsSent() throws Exception {
		Activity form = NewsTest.openMore("报名学车");
		Spinner province = (Spinner) form.findViewById(R.id.spinnerProvince);
		// The province spinner holds four entries with 浙江 at index 1; choosing it refills the city
		// spinner, so idle runs before the city list is read.
		assertEquals(4, province.getAdapter().getCount());
		assertEquals("浙江", province.getAdapter().getItem(1));
		province.setSelection(1);
		AppDriver.idle(500);
		Spinner city = (Spinner) form.findViewById(R.id.spinnerCity);
		assertEquals("宁波", city.getAdapter().getItem(1));
		city.setSelection(1);
		form.findViewById(R.id.btn_submit).performClick();
		AppDriver.idle(1000);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// The stored sign-up carries the company id 18835 as cid, with the car model and the
		// chosen province and city.
		JSONObject signUp = StubServer.items("applymember").get(0);
		assertEquals(18835, signUp.getLong("cid"));
		assertEquals("C1型(手动挡小车) 浙江 宁波", signUp.getString("carmodel") + " " + signUp.getString("province") + " " + signUp.getString("city"));
	}
}
