/*
 * Checks that one error code's message is built in each encoding, from the default to GBK, BIG5
 * and iso8859. The default form has no comma before the error number.
 */
package com.galvovex.fts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FTSExceptionTest {
	@Test
	public void messageInEachEncodingOfResourceTxt() {
		FTSException.getResourceMap();
		int code = FTSConstant.FTS_ERR_SERVER_CONNECT_USERPASSWORD;
		assertEquals("用户名或密码错误 错误号：-31011", new FTSException(code).getMessage());
		assertEquals("用户名或密码错误, 错误号：-31011", new FTSException(code).getMessage("GBK"));
		assertEquals("用戶名或密碼錯誤, 錯誤號：-31011", new FTSException(code).getMessage("BIG5"));
		assertEquals("Wrong user name or password, error number:-31011", new FTSException(code).getMessage("iso8859"));
	}
}
