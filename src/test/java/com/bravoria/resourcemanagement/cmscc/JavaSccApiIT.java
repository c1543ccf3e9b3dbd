/*
 * Checks the static side of JavaSccApi: the text looked up for an error code, and how callback is
 * routed through whatever handler registerCallbackHandler last set. The After method registers
 * null again so that no test's handler stays in place for the next test.
 */
package com.bravoria.resourcemanagement.cmscc;

import static com.bravoria.clearcase.ClearCaseFixture.logged;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class JavaSccApiIT {

	@After
	public void unregister() {
		JavaSccApi.registerCallbackHandler(null);
	}

	@Test
	public void errorCodesHaveTheirTexts() {
		assertEquals("File is not controlled", JavaSccApi.errToString(JavaSccApi.SCC_E_FILENOTCONTROLLED));
		// A code with no text of its own gets the generic "Unknown error".
		assertEquals("Unknown error", JavaSccApi.errToString(JavaSccApi.SCC_I_FILEDIFFERS));
	}

	@Test
	public void callbackGoesToTheRegisteredHandler() {
		final Vector heard = new Vector();
		// With no handler registered, callback returns 0 and the message reaches no one.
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
	public void defaultHandlerTracesOnlyTextMessages() throws Exception {
		JavaSccApi.registerCallbackHandler(JavaSccApi.getDefaultCallbackHandler());
		// Only the status message is traced, with an "Scc: " prefix, while the SCC_MSG_DOCANCEL
		// call adds nothing to the log.
		String log = logged(() -> JavaSccApi.callback("checked out", JavaSccApi.SCC_MSG_STATUS)
				+ JavaSccApi.callback("cancel", JavaSccApi.SCC_MSG_DOCANCEL));
		assertEquals("Scc: checked out\n", log);
	}
}
