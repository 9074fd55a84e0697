/*
 * Checks the app's core pieces under Robolectric: the area lists read at start, the login restored
 * from shared preferences, requests sent through Backend.request and the status each answer
 * carries, the cached answer replayed before the network one, and the reminder table's counting
 * and deleting. setUp starts the server before every test, so each request below has a server to
 * reach. Backend.request takes a path or full URL, the bean class, a cache flag and alternating
 * parameter names and values. Its await(n) is given the number of answers the test expects, and
 * the answers are then read from beans in the order they arrived.
 */
package com.solverex;

import android.content.Context;

import com.solverex.account.AreaLookup;
import com.solverex.app.AngApplication;
import com.solverex.db.dao.BuyingRemindDao;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.BaseBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The core: the application's start, requests through TaskRequestManager to the backend
 * stand-in, the JSON cache and the reminder table.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Before
	public void setUp() throws Exception {
		// Started before each test so that any request below has a server to answer it.
		Backend.start();
	}

	@Test
	public void startParsesTheAreaList() {
		// The lists are filled when the application starts, so this test makes no call before
		// reading them.
		assertTrue(AreaLookup.getProvinceNames().contains("浙江省"));
		// Lists come back in their stored order, so the expected list is compared whole, order
		// included.
		assertEquals(Arrays.asList("杭州市", "宁波市"), AreaLookup.getCityNames(330000));
		assertEquals(Arrays.asList("罗湖区", "福田区", "南山区"), AreaLookup.getRegionNames(440300));
	}

	@Test
	public void startRestoresTheSavedLogin() {
		AngApplication app = (AngApplication) RuntimeEnvironment.getApplication();
		// The token and last account go into the common preferences, and the profile goes into a
		// preference file named after that account.
		app.getSharedPreferences("ang_common", Context.MODE_PRIVATE).edit()
				.putString("key_token", "t-1").putString("key_privious_login_account", "13900000001").commit();
		app.getSharedPreferences("13900000001", Context.MODE_PRIVATE).edit()
				.putString("key_user_nickname", "老王").putString("key_user_score", "120").commit();
		// onCreate is run again by hand because the application started before these values
		// existed. The account name found in ang_common picks the per-user file that supplies the
		// nickname and score.
		app.onCreate();
		assertEquals("t-1", AngApplication.loginAccount.getToken());
		assertEquals("13900000001", AngApplication.loginAccount.getUserId());
		assertEquals("老王", AngApplication.loginAccount.getAccount().getNickname());
		assertEquals("120", AngApplication.loginAccount.getAccount().getScore());
	}

	@Test
	public void loginReachesTheListenerAsItsBean() throws Exception {
		// With the cache flag false, exactly one bean arrives: the network answer.
		BaseBean bean = Backend.request("Account/Denglu", AccountLoginBean.class, false,
				"mobile", "13800000000", "password", "123456").await(1).beans.get(0);
		assertEquals(0, bean.getStatus());
		// The listener receives a bean of the class passed to request, so this cast holds.
		AccountLoginBean login = (AccountLoginBean) bean;
		assertNotNull(login.getData().getToken());
		assertEquals("健康小助手", login.getData().getAccount().getNickname());
	}

	@Test
	public void wrongPasswordGivesTheServerMessage() throws Exception {
		// A refused login still arrives as a bean, with status -1 and the server's own text in
		// msg, rather than as an exception.
		BaseBean bean = Backend.request("Account/Denglu", AccountLoginBean.class, false,
				"mobile", "13800000000", "password", "wrong").await(1).beans.get(0);
		assertEquals(-1, bean.getStatus());
		assertEquals("手机号或密码错误", bean.getMsg());
	}

	@Test
	public void noServerGivesStatusMinus3() throws Exception {
		// A full URL takes the place of a path. Here nothing answers on port 1, so the bean
		// carries -3 and the app's http_request_exception text instead of a server message.
		BaseBean bean = Backend.request("http://127.0.0.1:1/Account/Denglu", AccountLoginBean.class, false,
				"mobile", "13800000000", "password", "123456").await(1).beans.get(0);
		assertEquals(-3, bean.getStatus());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.http_request_exception), bean.getMsg());
	}

	@Test
	public void unknownPathsDoNotHoldUpLaterRequests() throws Exception {
		// Each of the two unknown paths is answered with -3. The login after them must still get
		// its one answer with status 0, so a failed request leaves nothing behind that blocks the
		// next one.
		for (int i = 0; i < 2; i++) {
			assertEquals(-3, Backend.request("No/SuchPath", BaseBean.class, false).await(1).beans.get(0).getStatus());
		}
		Backend.Results login = Backend.request("Account/Denglu", AccountLoginBean.class, false,
				"mobile", "13800000000", "password", "123456").await(1);
		assertEquals(1, login.beans.size());
		assertEquals(0, login.beans.get(0).getStatus());
	}

	@Test
	public void cachedAnswerComesFirstWithStatus1() throws Exception {
		// Both calls use the same parameters, so the second finds what the first cached. The first
		// waits for one bean because nothing is cached yet. The second waits for two: the cached
		// copy with status 1 first, then the network answer with status 0.
		String[] params = {"mobile", "13800000000", "password", "123456"};
		Backend.request("Account/Denglu", AccountLoginBean.class, true, params).await(1);
		Backend.Results second = Backend.request("Account/Denglu", AccountLoginBean.class, true, params).await(2);
		assertEquals(2, second.beans.size());
		assertEquals(1, second.beans.get(0).getStatus());
		assertEquals(0, second.beans.get(1).getStatus());
	}

	@Test
	public void remindersAreStoredCountedAndDeleted() {
		BuyingRemindDao dao = BuyingRemindDao.getInstance();
		// Each row holds a product id and a remind time. The three inserts give (7,5000), (8,5000)
		// and (7,9000).
		assertTrue(dao.insert(7, 5000L) > 0);
		dao.insert(8, 5000L);
		dao.insert(7, 9000L);
		// One row matches the pair (7,5000), and two rows share the time 5000.
		assertEquals(1, dao.countByProductAndTime(7, 5000L));
		assertEquals(2, dao.countByRemindTime(5000L));
		assertEquals(7, dao.queryByRemindTime(9000L).productId);
		// Deleting (8,5000) removes one row. deleteBeforeTime(6000) then removes only (7,5000),
		// which leaves no row at 5000.
		assertEquals(1, dao.deleteByProductAndTime(8, 5000L));
		assertEquals(1, dao.deleteBeforeTime(6000L));
		assertEquals(0, dao.countByRemindTime(5000L));
	}
}
