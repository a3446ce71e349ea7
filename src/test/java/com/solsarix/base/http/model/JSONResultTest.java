/*
 * Unit test of JSONResult, which wraps envelopes of the form {success, code, message, data}. The
 * envelopes come from strings and from bytes and use unquoted keys and quoted values. The test
 * also covers non-boolean success values and text that is not JSON.
 */
package com.solsarix.base.http.model;

import static org.junit.Assert.*;

import org.junit.Test;

public class JSONResultTest {

	@Test
	public void wrapsAndParsesEnvelopes() throws Exception {
		JSONResult list = new JSONResult("{success:true,code:'x',message:'m',data:[1,2]}");
		assertTrue(list.isSuccess());
		// A non-numeric code such as 'x' is expected to give 200.
		assertEquals(200, list.getErrorCode());
		assertEquals("m", list.getMessage());
		assertEquals(2, list.getDatas().length());
		assertNull(list.getSingleObject());

		JSONResult obj = new JSONResult();
		obj.wrapperResult("{success:'yes',code:5,data:{content:[1]}}".getBytes("UTF-8"));
		// A null payload after a valid one is expected to leave the earlier parse in place, which
		// the following asserts read.
		obj.wrapperResult(null);
		assertFalse(obj.isSuccess());
		assertEquals(5, obj.getErrorCode());
		assertEquals("", obj.getMessage());
		assertEquals(1, obj.getContent().length());
		assertNull(obj.getDatas());
		// getValue is expected to hold the raw bytes passed to wrapperResult.
		assertTrue(obj.getValue() instanceof byte[]);

		JSONResult bad = new JSONResult("oops");
		assertFalse(bad.isSuccess());
		assertNull(bad.getJsonObject());
	}
}
