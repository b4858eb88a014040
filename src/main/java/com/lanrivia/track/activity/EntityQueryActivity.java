/*
 * Shows the current user's related entities on a map, starting from the device's own position.
 * onCreate reads the user's id and type and calls initLocation, which asks the location client for
 * a fix. When a fix with positive coordinates arrives, the listener binds the map, picks an
 * enabled provider, checks location permission, centres the map through navigateTo and starts
 * LocationSingleTask. That task sends id and type in a SOAP call and parses the JSON reply into
 * one marker and one name label per entry, then fits the camera to all of them. The listener's
 * fields latitude, lontitude, mapView and baiduMap are written before navigateTo and the task read
 * them, so that order has to hold.
 */
package com.lanrivia.track.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.lanrivia.track.R;
import com.lanrivia.track.RygkApplication;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.utils.BitmapUtil;
import com.lanrivia.track.utils.CommonUtil;
import com.lanrivia.track.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 地图查询
 */
public class EntityQueryActivity extends BaseActivity{
	/**
	 * Copied from the logged-in user in onCreate and sent as SOAP properties by
	 * LocationSingleTask.
	 */
	int id;
	int type;
	
	LocationSingleTask mTask;
	private RygkApplication trackApp = null;
	private MapUtil mapUtil = null;
	
	/**
	 * True until the first navigateTo call, so only the first fix pans and zooms the camera; later
	 * fixes only move the location dot.
	 */
	boolean ifFrist = true;
	BaiduMap baiduMap;
	MapView mapView;
	MarkerOptions markerOptions;
	private LocationManager locationManager;	
	private String provider;
	
	private LocationClient locationClient = null;
	private MapStatus mapStatus = null; 
	private Context mContext;
	/**
	 * Rebuilt for each server reply with one position per entry; it feeds the bounds that frame
	 * all markers.
	 */
	List<LatLng> LatLngList;
	/**
	 * The last fix written by the location listener; navigateTo receives these values.
	 */
	double latitude,lontitude;
	Person person;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.locationquery);
		setOptionsButtonInVisible();
		
		mContext = this;
		
		locationClient = new LocationClient(this);
		BitmapUtil.init();
		// person is dereferenced on the next line, so getUser must return a user by this point.
		person = UserService.getUser();
		
		id = person.id;
        type = person.type;
		
		// Runs last, after id and type are set, because the task started from the location
		// listener reads them.
		initLocation();
	}
	
	
    private void initLocation() {
    	class mAsyncTask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... args) {
				 
				 // High-accuracy mode with bd09ll coordinates lets the fix go onto the map without
				 // conversion; a scan span of 0 asks for one fix rather than periodic updates.
				 LocationClientOption option = new LocationClientOption();
				    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
				    option.setCoorType("bd09ll");
				    option.setScanSpan(0);
				    option.setIsNeedAddress(true);
				    option.setIsNeedLocationDescribe(true);
				    option.setIgnoreKillProcess(false);
				    option.setIsNeedLocationDescribe(true); 
				    option.setIsNeedLocationPoiList(true);
				    option.SetIgnoreCacheException(false);
				    locationClient.setLocOption(option);
				    // The listener registered here handles every fix and is the only place the map
				    // is bound and the server query is started.
				    locationClient.registerLocationListener(new BDLocationListener() {
						
						@Override
						public void onReceiveLocation(BDLocation location)
								{
							if (location != null) {
								latitude = location
										.getLatitude();
								lontitude = location
										.getLongitude();
								// A non-positive latitude or longitude counts as a failed fix: a
								// tip is shown and nothing is drawn or queried.
								if (latitude <= 0 || lontitude <= 0) {
									CommonUtil.showTips(mContext,
											"定位异常");
									return;
								}
								
								try {
									// The map view is looked up only after a valid fix, so mapView
									// and baiduMap stay null until then.
									mapView = (MapView) findViewById(R.id.entity_query_mapView);
									baiduMap = mapView.getMap();
									baiduMap.setMyLocationEnabled(true);
									
									locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
									
									// Only enabled providers are returned; GPS wins over network,
									// and with neither a toast is shown and the fix is dropped.
									List<String> providerList = locationManager.getProviders(true);
									if (providerList.contains(LocationManager.GPS_PROVIDER)) {
										provider = LocationManager.GPS_PROVIDER;
									} else if (providerList
											.contains(LocationManager.NETWORK_PROVIDER)) {
										provider = LocationManager.NETWORK_PROVIDER;
									} else {
										// 当没有可用的位置提供器时，弹出Toast提示用户
										Toast.makeText(EntityQueryActivity.this,
												"当前不能提供位置信息", Toast.LENGTH_LONG)
												.show();
										return;
									}
									
									// Either fine or coarse permission is enough; with neither,
									// the map is bound but not centred and no query runs.
									if ((ActivityCompat.checkSelfPermission(EntityQueryActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
											ActivityCompat.checkSelfPermission(EntityQueryActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
										
									if (location != null) { 
										navigateTo(latitude,lontitude);
										
										mTask = new LocationSingleTask();
										mTask.execute("0");
									}
									}
								} catch (Exception e) {
								}
								
							}							
						}
					});
				    // A client that is already running only needs a new request; otherwise it must
				    // be started first, then asked.
				    if (locationClient.isStarted()) {
				    locationClient.requestLocation();				    
				    } else {
				    	locationClient.start();//开启定位
				    	 locationClient.requestLocation();
				    }
				
				
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {	
				 
			}
        }

        mAsyncTask m = new mAsyncTask();
        m.execute("1");
	}
	
	/**
	 * Pans to the point and then zooms in by 5 levels relative to the current zoom, only on the
	 * first call; every call moves the my-location dot to the given point.
	 */
	private void navigateTo(double latitude,double longitude) {   
		
		if (ifFrist) {
			LatLng latLng = new LatLng(latitude, longitude);
			MapStatusUpdate update = MapStatusUpdateFactory
					.newLatLng(latLng);
			baiduMap.animateMapStatus(update);
			update = MapStatusUpdateFactory.zoomBy(5f);
			baiduMap.animateMapStatus(update);
			ifFrist = false;
		}
		 
		MyLocationData.Builder locationBuilder = new MyLocationData.Builder();
		locationBuilder.latitude(latitude);
		locationBuilder.longitude(longitude);
		MyLocationData locationData = locationBuilder.build();
		baiduMap.setMyLocationData(locationData);
	}  
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_entity_query;
	}

	/** Stops the client started in initLocation, so no fix awaited by it outlives the screen. */
	@Override
	protected void onDestroy() {
		locationClient.stop();
		// mapView stays null when no valid fix ever arrived, so it is released only if it was
		// bound.
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}
	
		/**
		 * Fetches the positions in doInBackground and draws them in onPostExecute on the UI
		 * thread, between showing and dismissing the loading dialog.
		 */
		private class LocationSingleTask extends AsyncTask<String, Integer, String> {
		
        @Override
        protected void onPreExecute() {
        	LoadDialog.show(mContext);
        }

		@Override
		protected String doInBackground(String... args) {
			// The request carries the user's id and type under the operation name shown; the same
			// URL serves as endpoint and SOAP action.
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetPoliceSubLoationNew");
			
			request.addProperty("id", id);
			request.addProperty("type",type);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// Marks the envelope for a .NET-style service, which changes how ksoap2 encodes the
			// request.
			envelope.dotNet = true;

			HttpTransportSE ht = new HttpTransportSE(Data.getUrl());// 访问WebService的路径URL
			try {
				ht.call(Data.getUrl(), envelope);
				if (envelope.getResponse() != null) {
					// The response's text form is the JSON array parsed in onPostExecute; a null
					// response or an exception yields null, which onPostExecute shows as a data
					// error tip.
					return envelope.getResponse().toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so the dialog closes whether the reply is drawn, fails to parse or
			// is empty.
			LoadDialog.dismiss(mContext);
			
			if (result != null&& !result.equals("") && result.length() != 0) {
				JSONTokener jsonParser = new JSONTokener(result);
				// Running sums of all latitudes and longitudes, divided by the entry count after
				// the loop.
				double midLantitude = 0.0,midLongtitude = 0.0;
					JSONArray jsonPerson;
					try {
						// Expects a JSON array of objects, each carrying ID, Name, EntityState,
						// LocationLatestLatitude, LocationLatestLongitude and LocationLatestTime.
						// A missing field, or a position that is not a number, throws and ends
						// the loop, but markers already added stay on the map.
						jsonPerson = (JSONArray) jsonParser.nextValue();
						LatLngList = new ArrayList<>();
						for (int k = 0; k < jsonPerson.length(); k++) {
							JSONObject temp = (JSONObject) jsonPerson
									.get(k);
							String Id = temp.getString("ID");
							String Name = temp.getString("Name");
							String EntityState = temp.getString("EntityState");
							System.out.println(Name);
							String LocationLatestLatitude = temp
									.getString("LocationLatestLatitude");
							String LocationLatestLongitude = temp
									.getString("LocationLatestLongitude");
							String LocationLatestTime = temp
									.getString("LocationLatestTime");
							double latitude = Double.valueOf(LocationLatestLatitude);
							double longitude = Double.valueOf(LocationLatestLongitude);
							midLantitude += latitude;
							midLongtitude += longitude;
							
							LatLng currentLatLng = new LatLng(latitude,
									longitude);
							LatLngList.add(currentLatLng);

							// EntityState "1", "2" and "3" each pick their own icon; any other
							// value, including an unknown one, gets the offline icon.
							if (EntityState.equals("1")) {
								markerOptions = new MarkerOptions()
										.icon(BitmapUtil.bmOnline)
										.position(currentLatLng);
							} else if (EntityState.equals("2")) {
								markerOptions = new MarkerOptions()
										.icon(BitmapUtil.bmWarning)
										.position(currentLatLng);
								
							} else if (EntityState.equals("3")) {
								markerOptions = new MarkerOptions()
										.icon(BitmapUtil.bmShikong)
										.position(currentLatLng);
							} else {
								markerOptions = new MarkerOptions()
										.icon(BitmapUtil.bmOffline)
										.position(currentLatLng);
							}
							
							

							// Each marker and label is added on top of whatever overlays the map
							// already holds.
							baiduMap.addOverlay(markerOptions);
							LatLng llText = new LatLng(latitude, longitude);
							//在地图上添加名字标注
							System.out.println("显示名字5");
							// Colours are ARGB: a partly transparent yellow background behind
							// opaque magenta text holding the entry's Name.
							OverlayOptions textOption = new TextOptions()
						    .bgColor(0xAAFFFF00)
						    .fontSize(34)
						    .fontColor(0xFFFF00FF)
						    .text(temp.getString("Name"))
						    .rotate(0)
						    .position(llText);
							baiduMap.addOverlay(textOption);

						}
						// Guards the division and the bounds building for an empty array; for two
						// entries at latitudes 30 and 32 the mean is 31.
						if (jsonPerson.length() > 0) {
							midLantitude /= jsonPerson.length();
							midLongtitude /= jsonPerson.length();
							
							LatLng midLatLng = new LatLng(midLantitude,midLongtitude);
							
							// 缩放地图以显示全部人员位置
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for (LatLng p : LatLngList) {
							     builder = builder.include(p);
							}
							LatLngBounds latlngBounds = builder.build();
							// The bounds are fitted to the map view's current pixel width and
							// height, so every marker ends up on screen.
							MapStatusUpdate u = MapStatusUpdateFactory.
							newLatLngBounds(latlngBounds, mapView.getWidth(), mapView.getHeight());
							baiduMap.animateMapStatus(u);						
						}
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
					}
					
			} else {
				// Shown for a null or empty reply, which covers both a failed call and an empty
				// response.
				CommonUtil.showTips(mContext, "数据异常");
			}
		}

		@Override
		protected void onCancelled() {
		}
	}	
}
