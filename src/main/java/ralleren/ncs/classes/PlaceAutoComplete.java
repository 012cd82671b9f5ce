/*
 * Fetches address autocomplete suggestions from the map service set in AVL_Service and returns
 * them through a callback the caller registers. getAutocompletePredictionsUsingOSRM sends an HTTP
 * request tagged with code 43 and passes this object as the listener, so the JSON reply arrives
 * later in callbackResponseReceived. That method either parses the reply into key/value maps or
 * converts each result to an Address through fromJsonForOSRM, depending on whether the map service
 * credentials are filled in. setAutoCompleteCallBack must be called before a reply arrives.
 */
package ralleren.ncs.classes;

import android.location.Address;
import android.util.Log;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.BuildConfig;
import ralleren.ncs.TaxiPlexer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceAutoComplete implements CallbackResponseListener
{
	/**
	 * Receives the results; which method fires depends on the branch taken in
	 * callbackResponseReceived, and this class never calls onPlaceDetailResult.
	 */
	public interface PlaceAutoCompleteCallBack
	{
		void onAutoCompletePredictionsResult(List<HashMap<String, String>> result);
		void onPlaceDetailResult(Address address) throws JSONException;
		void onAutoCompletePredictionsOSRMResult(List<Address> result);
	}

	/**
	 * Holds the list from the most recent map-style parse; each such reply replaces it rather than
	 * adding to it.
	 */
	List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();

	private PlaceAutoCompleteCallBack _AutoCompleteCallBack;

	public void getAutocompletePredictionsUsingOSRM(String address,String City,String appType)
	{
		HttpVolleyRequests serverRequest = new HttpVolleyRequests(TaxiPlexer.taxiPlexer, this);
		String url;

		// For example, address "12 Main St" with appType "taxi" encodes to
		// address=12+Main+St&AppType=taxi_android.
		try
		{
			// The typed text, app type and City ("bounds") are URL-encoded.
			url = AVL_Service.ITCMapServiceURL + "autocomplete?address="+ URLEncoder.encode(address, "UTF-8")+"&AppType="+ URLEncoder.encode(appType+"_android", "UTF-8") + "&bounds=" + URLEncoder.encode(City, "UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			// If UTF-8 is unavailable, the address is sent unencoded, BuildConfig.FLAVOR replaces
			// appType, and the bounds parameter is dropped.
			url = AVL_Service.ITCMapServiceURL + "autocomplete?address=" + address+"&AppType="+ BuildConfig.FLAVOR+"_android";
		}
		// The reply arrives asynchronously, and code 43 is how callbackResponseReceived recognises
		// it.
		serverRequest.getHttpResponse(43, url);

	}

	public void setAutoCompleteCallBack(PlaceAutoCompleteCallBack _AutoCompleteCallBacks)
	{
		this._AutoCompleteCallBack = _AutoCompleteCallBacks;
	}

	@Override
	public void callbackResponseReceived(int requestCode, JSONObject object, int error, String errorMessage)
	{
		// Replies with any other request code are ignored.
		if (requestCode == 43)
		{
			// Any exception is printed and swallowed, including the NullPointerException raised
			// when no callback has been set, so the caller then receives nothing.
			try
			{
				if (object.has("status") && object.get("status").equals("OK"))
				{
					// If the URL, user name or password is blank, the map parser is used; only
					// when all three are non-blank are results turned into Address objects.
					if (AVL_Service.ITCMapServiceURL.trim().equalsIgnoreCase("") ||
							AVL_Service.ITCMapServiceUserName.trim().equalsIgnoreCase("") ||
							AVL_Service.ITCMapServicePassword.trim().equalsIgnoreCase(""))
					{

						PlaceAutoCompleteJSONParser parser = new PlaceAutoCompleteJSONParser();

						places = parser.parse(object);
						this._AutoCompleteCallBack.onAutoCompletePredictionsResult(places);
					}
					else
					{
						List<Address> _lstOFAddress = new ArrayList<Address>();
						JSONArray resultArray = object.getJSONArray("results");



						// A result whose JSON lacks a required field comes back as null and is
						// skipped, so the list can be shorter than results or empty.
						for (int i = 0; i < resultArray.length(); i++)
						{
							JSONObject sourceLoc = resultArray.getJSONObject(i);
							Address addr = fromJsonForOSRM(sourceLoc);
							if (addr != null)
							{
								_lstOFAddress.add(addr);
							}

						}

						this._AutoCompleteCallBack.onAutoCompletePredictionsOSRMResult(_lstOFAddress);
					}


				}
				else
				{
					// A non-OK status is only logged, and the callback is not notified.
					if (object.has("status"))
					{
						Log.d("Palces",object.getString("status"));
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	// Builds an Address from one OSRM autocomplete result; returns null if the JSON is malformed.
	private Address fromJsonForOSRM(JSONObject jsonObject)
	{
		// The locale is fixed to US whatever the device locale is.
		Address address = new Address(Locale.US);
		try
		{
			JSONArray addressComponent = jsonObject.getJSONArray("address_components");
			String StreetNumber = "";
			String RouteName = "";
			String NeighborHood = "";
			String SubLocality = "";
			String GeoCity = "";
			String CountryShortCode = "";
			String Pincode = "";
			String SubAdministrativeArea="";
			String AdministrativeAreaLevel1 = "";
			boolean isStreetLevelAddress = false;

			// Each component's "types" is read with getString, giving array text such as
			// ["route"], and is matched by substring.
			for (int y = 0; y < addressComponent.length(); y++)
			{
				JSONObject component = addressComponent.getJSONObject(y);


				if (component.has("types"))
				{
					// Any type containing "street", including street_number, marks the result as
					// street-level.
					if(component.getString("types").contains("street"))
					{
						isStreetLevelAddress = true;
					}
					String key = component.getString("types");

					// street_number always overwrites, and premise fills the field only while no
					// street number has been found; most other fields keep their first match.
					if (key.contains("street_number"))
					{
						StreetNumber = component.getString("long_name");
					}
					else if (StreetNumber.equalsIgnoreCase("") && component.getString("types").contains("premise"))
					{
						StreetNumber = component.getString("long_name");
					}
					else if (RouteName.equalsIgnoreCase("") && component.getString("types").contains("route"))
					{
						RouteName = component.getString("long_name");
					}
					else if (NeighborHood.equalsIgnoreCase("") && component.getString("types").contains("neighborhood"))
					{
						NeighborHood = component.getString("long_name");
					}
					else if (SubLocality.equalsIgnoreCase("") && component.getString("types").contains("sublocality"))
					{
						SubLocality = component.getString("long_name");
					}
					else if (component.getString("types").contains("locality"))
					{
						GeoCity = component.getString("long_name");
					}
					else if (GeoCity.equalsIgnoreCase("") && component.getString("types").contains("administrative_area_level_2"))
					{
						GeoCity = component.getString("long_name");
					}
					else if (Pincode.equalsIgnoreCase("") && component.getString("types").contains("postal_code"))
					{
						Pincode = component.getString("long_name");
					}
					else if (CountryShortCode.equalsIgnoreCase("") && component.getString("types").contains("country"))
					{
						CountryShortCode = component.getString("short_name");
					}
					else if (AdministrativeAreaLevel1.equalsIgnoreCase("") && component.getString("types").contains("administrative_area_level_1"))
					{
						AdministrativeAreaLevel1 = component.getString("long_name");
					}
					else if (SubAdministrativeArea.equalsIgnoreCase("") && component.getString("types").contains("administrative_area_level_2"))
					{
						SubAdministrativeArea = component.getString("long_name");
					}
				}
			}
			String forAddressLine = jsonObject.getString("formatted_address");
			// For example, "12 Main St" matches the pattern and is kept as is, while "Springfield,
			// IL" with no street component becomes "Springfield, IL - Springfield, IL".
			if (isStreetLevelAddress || forAddressLine.matches("^[0-9]+[ ]+[A-Z].+$"))
			{

				address.setAddressLine(0, forAddressLine);

			}
			else
			{
				address.setAddressLine(0, forAddressLine +" - "+forAddressLine);
			}

			// A non-numeric lat or lng throws NumberFormatException, which this catch does not
			// handle, so the exception reaches the caller's catch and the whole reply is dropped.
			double _lat = Double.parseDouble(jsonObject.getJSONObject("geometry").getJSONObject("location").getString("lat"));
			double _lng = Double.parseDouble(jsonObject.getJSONObject("geometry").getJSONObject("location").getString("lng"));

			address.setSubLocality(SubLocality);
			address.setAdminArea(AdministrativeAreaLevel1);
			address.setLocality(GeoCity);
			address.setCountryCode(CountryShortCode);
			address.setPostalCode(Pincode);
			address.setSubAdminArea(SubAdministrativeArea);
			address.setLongitude(_lng);
			address.setLatitude(_lat);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		return address;


	}

}
