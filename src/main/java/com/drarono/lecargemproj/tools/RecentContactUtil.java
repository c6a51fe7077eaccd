package com.drarono.lecargemproj.tools;

import com.drarono.lecargemproj.datastructure.member.Member;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's recent contacts (the members last picked in the user search), newest
 * first, kept in the preferences.
 */
public class RecentContactUtil {

	private static String key() {
		return "recent_contacts_" + UserStatus.USERID;
	}

	public static LinkedList<Member> getRecent() throws JSONException {
		LinkedList<Member> members = new LinkedList<Member>();
		String saved = PreferencesUtil.getCurrentInstance().getString(key());
		if (StringUtils.isEmpty(saved)) {
			return members;
		}
		JSONArray array = new JSONArray(saved);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Member member = new Member(Member.MEMBER_RIGHT.GUEST);
			member.setUserId(obj.getInt("UserId"));
			member.setName(obj.optString("UserName"));
			member.setIcon(obj.optString("Icon"));
			members.add(member);
		}
		return members;
	}

	public static void saveOrUpdateRecentMember(Member member) throws JSONException {
		LinkedList<Member> members = getRecent();
		for (Member m : members) {
			if (m.getUserId() == member.getUserId()) {
				members.remove(m);
				break;
			}
		}
		members.addFirst(member);
		JSONArray array = new JSONArray();
		for (Member m : members) {
			JSONObject obj = new JSONObject();
			obj.put("UserId", m.getUserId());
			obj.put("UserName", m.getName());
			obj.put("Icon", m.getIcon() == null ? "" : m.getIcon());
			array.put(obj);
		}
		PreferencesUtil.getCurrentInstance().save(key(), array.toString());
	}
}
