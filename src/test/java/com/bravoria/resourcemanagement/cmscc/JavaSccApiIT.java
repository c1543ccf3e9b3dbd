package com.bravoria.resourcemanagement.cmscc;

import static org.junit.Assert.assertEquals;

import com.bravoria.clearcase.ClearCasePlugin;

import java.util.Vector;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Test;

public class JavaSccApiIT {

	@After
	public void unregister() {
		JavaSccApi.registerCallbackHandler(null);
	}

	@Test
	public void errorCodesHaveTheirTexts() {
		assertEquals("Scc operation successfull", JavaSccApi.errToString(JavaSccApi.SCC_OK));
		assertEquals("File is not controlled", JavaSccApi.errToString(JavaSccApi.SCC_E_FILENOTCONTROLLED));
		assertEquals("Connect to scc failure", JavaSccApi.errToString(JavaSccApi.SCC_E_CONNECTIONFAILURE));
		assertEquals("Unknown error", JavaSccApi.errToString(JavaSccApi.SCC_I_FILEDIFFERS));
	}

	@Test
	public void callbackGoesToTheRegisteredHandler() {
		final Vector heard = new Vector();
		assertEquals(0, JavaSccApi.callback("dropped", JavaSccApi.SCC_MSG_INFO));
		JavaSccApi.registerCallbackHandler(new ICallBackHandler() {
			public int callBack(String message, int cmd) {
				heard.add(message + "/" + cmd);
				return JavaSccApi.SCC_MSG_RTN_CANCEL;
			}
		});
		assertEquals(JavaSccApi.SCC_MSG_RTN_CANCEL, JavaSccApi.callback("hello", JavaSccApi.SCC_MSG_ERROR));
		assertEquals("[hello/3]", heard.toString());
	}

	@Test
	public void defaultHandlerTracesOnlyTextMessages() {
		final Vector logged = new Vector();
		ILogListener listener = new ILogListener() {
			public void logging(IStatus status, String plugin) {
				logged.add(status.getMessage());
			}
		};
		JavaSccApi.registerCallbackHandler(JavaSccApi.getDefaultCallbackHandler());
		ClearCasePlugin.getPlugin().getLog().addLogListener(listener);
		try {
			assertEquals(JavaSccApi.SCC_MSG_RTN_OK, JavaSccApi.callback("checked out", JavaSccApi.SCC_MSG_STATUS));
			assertEquals(JavaSccApi.SCC_MSG_RTN_OK, JavaSccApi.callback("cancel", JavaSccApi.SCC_MSG_DOCANCEL));
		} finally {
			ClearCasePlugin.getPlugin().getLog().removeLogListener(listener);
		}
		assertEquals("[Scc: checked out]", logged.toString());
	}
}
