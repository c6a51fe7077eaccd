package com.drarono.lecargemproj.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.drarono.lecargemproj.request.Params;
import com.drarono.lecargemproj.tools.JsonParseUtil;
import com.drarono.lecargemproj.tools.ParametersUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request bodies the screens build: base parameters, and signed Params lists under Data. */
@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

	@Test
	public void baseParamsAreAFreshMapEachCall() {
		Map<String, Object> first = ParametersUtil.getBaseParams();
		first.put("RecorderSN", "abc");
		assertFalse(ParametersUtil.getBaseParams().containsKey("RecorderSN"));
	}

	@Test
	public void signedParamsGoUnderDataAsKeyValueObjects() throws Exception {
		ArrayList<Params> params = ParametersUtil.getBitAutoBaseParams();
		params.add(new Params("mobile", "13800000000"));
		String sign = ParametersUtil.getBitAutoSign(params);
		params.add(new Params("sign", sign));
		Map<String, Object> body = ParametersUtil.getBaseParams();
		body.put("Data", params);

		JSONObject json = JsonParseUtil.beanParseToString(body);
		JSONArray data = json.getJSONArray("Data");
		assertEquals(5, data.length());
		assertEquals("mobile", data.getJSONObject(3).getString("Key"));
		assertEquals("13800000000", data.getJSONObject(3).getString("Value"));
		assertEquals(sign, data.getJSONObject(4).getString("Value"));
		// the sign covers every pair but itself, in any order, and changes with any value
		ArrayList<Params> reversed = new ArrayList<>();
		for (int i = params.size() - 1; i >= 0; i--) {
			reversed.add(params.get(i));
		}
		assertEquals(sign, ParametersUtil.getBitAutoSign(reversed));
		params.set(3, new Params("mobile", "13800000001"));
		assertNotEquals(sign, ParametersUtil.getBitAutoSign(params));
	}
}
