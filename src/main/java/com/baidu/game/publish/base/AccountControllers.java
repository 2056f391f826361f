/*
 * Keeps one lazily built instance each of the bind-phone, change-bind-phone and auto-login view
 * controllers, and hands that same object back on later requests after pointing it at the caller's
 * ControllerManager. Each getter first tries to build its controller from a class looked up by
 * name through reflection. When that lookup, constructor or cast fails, it builds the default
 * class imported here instead. The matching clear method drops a cached controller so that the
 * next getter call builds a new one.
 */
package com.baidu.game.publish.base;

import com.baidu.game.publish.base.account.LoginStateMarker;
import com.baidu.game.publish.base.account.accountview.BaseBindPhoneViewController;
import com.baidu.game.publish.base.account.accountview.BaseChangeBindPhoneViewController;
import com.baidu.game.publish.base.account.accountview.BaseLoginAutoViewController;
import com.baidu.game.publish.base.account.accountview.BindPhoneViewController;
import com.baidu.game.publish.base.account.accountview.ChangeBindPhoneViewController;
import com.baidu.game.publish.base.account.accountview.LoginAutoViewController;
import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.controller.ControllerManager;

import java.lang.reflect.Constructor;

public class AccountControllers {

	/**
	 * Volatile so that the double-checked test in getInstance sees a fully built object written by
	 * another thread.
	 */
	private volatile static AccountControllers instance;

	private BaseLoginAutoViewController accountController;

	private BaseBindPhoneViewController bindPhoneController;

	private BaseChangeBindPhoneViewController changeBindPhoneController;

	private AccountControllers(){}

	public static AccountControllers getInstance() {
		if (instance == null) {
			synchronized (AccountControllers.class) {
				if (instance == null) {
					instance = new AccountControllers();
				}
			}
		}
		return instance;
	}

	/**
	 * Shares the bindPhoneController cache with the ControllerManager overload below, so whichever
	 * overload builds it first, both return that object afterwards. A cached one only receives
	 * controller.manager; the accountMarker argument is then ignored.
	 */
	public BaseBindPhoneViewController getBindPhoneController(BaseController controller
			, LoginStateMarker accountMarker) {
		if (bindPhoneController != null) {
			bindPhoneController.setManager(controller.manager);
			return bindPhoneController;
		}
		// Any failure here is caught and leaves the field null for the fallback below: the named
		// class may be absent, have no (BaseController, LoginStateMarker) constructor, or not
		// extend BaseBindPhoneViewController.
		try {
			Class<?> clazz = Class.forName("com.baidu.game.publish.account.controller.BindPhoneViewController");
			Constructor<?> declaredConstructor = clazz.getDeclaredConstructor(BaseController.class ,
					LoginStateMarker.class);
			bindPhoneController = (BaseBindPhoneViewController) declaredConstructor.newInstance(controller , accountMarker);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs only when reflection produced nothing, and builds an anonymous subclass of the
		// default controller with the same arguments.
		if (bindPhoneController == null) {
			bindPhoneController = new BindPhoneViewController(controller , accountMarker) {
			};
		}
		return bindPhoneController;
	}

	public BaseBindPhoneViewController getBindPhoneController(ControllerManager manager) {
		if (bindPhoneController != null) {
			bindPhoneController.setManager(manager);
			return bindPhoneController;
		}
		try {
			Class<?> clazz = Class.forName("com.baidu.game.publish.account.controller.BindPhoneViewController");
			Constructor<?> declaredConstructor = clazz.getDeclaredConstructor(ControllerManager.class);
			bindPhoneController = (BaseBindPhoneViewController) declaredConstructor.newInstance(manager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bindPhoneController == null) {
			bindPhoneController = new BindPhoneViewController(manager) {
			};
		}
		return bindPhoneController;
	}

	public void clearBindPhoneController() {
		bindPhoneController = null;
	}

	/**
	 * Same lookup-then-fallback flow as the bind-phone getters, with its own cache; the reflected
	 * class must offer a constructor that takes only a ControllerManager.
	 */
	public BaseChangeBindPhoneViewController getChangeBindPhoneController(ControllerManager manager) {
		if (changeBindPhoneController != null) {
			changeBindPhoneController.setManager(manager);
			return changeBindPhoneController;
		}
		try {
			Class<?> clazz = Class.forName("com.baidu.game.publish.account.controller.ChangeBindPhoneViewController");
			Constructor<?> declaredConstructor = clazz.getDeclaredConstructor(ControllerManager.class);
			changeBindPhoneController = (BaseChangeBindPhoneViewController) declaredConstructor.newInstance(manager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (changeBindPhoneController == null) {
			changeBindPhoneController = new ChangeBindPhoneViewController(manager);
		}
		return changeBindPhoneController;
	}

	public void clearChangeBindPhoneController() {
		changeBindPhoneController = null;
	}


	/**
	 * Builds or reuses the auto-login controller; after clearAccountController, the next call
	 * repeats the reflective lookup instead of reusing the earlier object.
	 */
	public BaseLoginAutoViewController getAccountController(ControllerManager manager) {
		if (accountController != null) {
			accountController.setManager(manager);
			return accountController;
		}
		try {
			Class<?> clazz = Class.forName("com.baidu.game.publish.account.loginselect.AutoLoginController");
			Constructor<?> declaredConstructor = clazz.getDeclaredConstructor(ControllerManager.class);
			accountController = (BaseLoginAutoViewController) declaredConstructor.newInstance(manager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (accountController == null) {
			accountController = new LoginAutoViewController(manager);
		}
		return accountController;
	}


	public void clearAccountController() {
		accountController = null;
	}


	public void release() {

	}
}
