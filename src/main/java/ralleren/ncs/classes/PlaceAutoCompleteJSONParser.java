/*
 * Turns each entry of the reply's predictions array into a map holding only its description and
 * place_id, keeping the array's order.
 */
package ralleren.ncs.classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "predictions" of an autocomplete reply.
 */
public class PlaceAutoCompleteJSONParser
{
	public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException
	{
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		// Both getJSONArray and getString throw JSONException when predictions or a field of one
		// entry is missing, so one bad entry fails the whole parse; an empty array gives an empty
		// list.
		JSONArray predictions = jObject.getJSONArray("predictions");
		for (int i = 0; i < predictions.length(); i++)
		{
			JSONObject prediction = predictions.getJSONObject(i);
			HashMap<String, String> place = new HashMap<String, String>();
			place.put("description", prediction.getString("description"));
			place.put("place_id", prediction.getString("place_id"));
			places.add(place);
		}
		return places;
	}
}
