/*
 * Keeps the player's ranking id, nickname and score, persists them encrypted in
 * C.settings.ranking, and calls the ranking API from a new thread. loadAndSubmitScore either
 * submits the score, saving the id the server returns, or fetches the top ten. It then hands the
 * parsed rows to the callback, or an empty list when the request fails.
 */
package com.pridanix.client.ranking;

import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.util.Callback;
import com.pridanix.client.util.Crypt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreManager {
	public long id;
	public String nickname;
	public float score;

	public void load() {
		String s = null;
		Crypt crypt = new Crypt();

		if (C.settings.ranking != null && C.settings.ranking.length() > 0) {
			try {
				// A decrypt failure is logged and leaves s null, which falls back to the defaults
				// below.
				s = new String(crypt.decrypt(C.settings.ranking));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (s == null) {
			id = 0;
			nickname = "";
			score = 0;
		} else {
			String[] values = s.split("\n");

			if (values.length != 3) {
				id = 0;
				nickname = "";
				score = 0;
			} else {
				// Score is reset to 0 here; the stored third value only counts toward the length
				// check. A non-numeric first line throws NumberFormatException out of load.
				id = Long.parseLong(values[0]);
				nickname = values[1];
				score = 0;
			}
		}
	}

	public void save() {
		// For id 42, nickname "Ann" and score 3.5 this is "42\nAnn\n3.5", stored as hex of the
		// encrypted bytes.
		String values = "" + Long.toString(id) + "\n" + nickname + "\n" + Float.toString(score);
		Crypt crypt = new Crypt();

		try {
			C.settings.ranking = Crypt.bytesToHex(crypt.encrypt(values));
			C.settings.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadAndSubmitScore(final boolean submit, final Callback<ArrayList<Score>> callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Submitting needs a nonzero score, a nonempty nickname and C.comprado();
					// otherwise, or when submit is false, the top-ten list is requested instead.
					if (score != 0 && submit && !"".equals(nickname) && C.comprado()) {
						final Response response = Renrevex.call("ranking/add", new ScoreCall(id, nickname, score));

						if (response.status == Response.SUCCCESS) {
							final ArrayList<Score> list = new ArrayList<Score>();
							final JSONObject jsonData = new JSONObject(response.response).getJSONObject("data");
							id = jsonData.getLong("id");
							Ge.log.v("Score for " + nickname + " with " + score + " stored with id " + id);
							save();

							final JSONArray jsonList = jsonData.getJSONArray("scores");
							for (int i = 0; i < jsonList.length(); i++) {
								final JSONObject scoreData = jsonList.getJSONObject(i);
								final Score score = new Score(scoreData.getInt("position"), scoreData.getString("name"), scoreData.getInt("points"), scoreData.getBoolean("requestor"));
								list.add(score);
							}

							callback.complete(list);
							return;
						}

					} else {
						final Response response = Renrevex.call("ranking/list", new HighScoresCall(id, 10));

						if (response.status == Response.SUCCCESS) {
							final ArrayList<Score> list = new ArrayList<Score>();
							final JSONArray jsonList = new JSONObject(response.response).getJSONArray("data");

							for (int i = 0; i < jsonList.length(); i++) {
								final JSONObject scoreData = jsonList.getJSONObject(i);
								final Score score = new Score(scoreData.getInt("position"), scoreData.getString("name"), scoreData.getInt("points"), false);
								list.add(score);
							}

							callback.complete(list);
							return;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached on any non-200 status or exception; the callback runs on this worker
				// thread.
				callback.complete(new ArrayList<Score>());
			}
		}.start();
	}
}
