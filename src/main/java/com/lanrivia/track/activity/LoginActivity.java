/*
 * Signs a user in against a SOAP service and sends them to a screen chosen by their role. Tapping
 * the sign-in button checks that both fields are filled in. It then collects the device
 * identifiers, a build description and the app version into activity fields, and starts LoginTask,
 * which reads those fields in the background to call GetUserNew2. The JSON reply is parsed into a
 * Person and saved to the "user" preferences. On success, the device code is written to external
 * storage, an XML file and application-wide statics are set, and the next activity is picked by
 * the person's type.
 */
package com.lanrivia.track.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrivia.track.R;
import com.lanrivia.track.RygkApplication;
import com.lanrivia.track.common.Installation;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.PullBuildXMLService;
import com.lanrivia.track.utils.CommonUtil;
import com.lanrivia.track.utils.FingerprintUtil;
import com.lanrivia.track.utils.SharedPreferencesUtils;
import com.lanrivia.track.utils.UpdateAppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import onez.api.OnezAPI;

public class LoginActivity extends BaseActivity {

	private LoginTask mTask;
	private EditText username_edit, password_edit;
	Context context;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private Boolean ExistsFile;
	String imei;
	String imeis;
	String sn;
	private ProgressDialog progressDialog;
	private Button signin_button;
	String name;
	String idcard;
	String phoneInfo;
	String VersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);



		context = this;
		username_edit = (EditText) findViewById(R.id.username_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		signin_button = (Button) findViewById(R.id.signin_button);
		
		findViewById(R.id.signin_button).setOnClickListener(new View.OnClickListener() {

			@Override
			@RequiresApi(api = Build.VERSION_CODES.M)
			public void onClick(View v) {
				final String param = username_edit.getText() + "." + password_edit.getText() + "." + imei;
				String username = String.valueOf(username_edit.getText());
				String password = String.valueOf(password_edit.getText());
				// Both fields must be non-empty; otherwise only a toast is shown and no request is
				// started.
				if (username.length() == 0 || password.length() == 0) {
					Toast.makeText(context, "请输入信息!", Toast.LENGTH_LONG).show();
				} else {
					// LoginTask.doInBackground reads these fields rather than its parameter, so
					// they must be assigned here before execute; each later tap overwrites them
					// for the next task.
					imei = CommonUtil.getImei(context);
					sn = FingerprintUtil.createFingerprint(context);
					Installation.id(context);
					name = String.valueOf(username_edit.getText());
					// The text of the password field is what gets sent as the idcard value.
					idcard = String.valueOf(password_edit.getText());
					// Builds a comma-separated list of "KEY: value" pairs from android.os.Build;
					// the app version is appended as the last pair once it has been read below.
					phoneInfo = "Product: " + Build.PRODUCT;
					phoneInfo += ", CPU_ABI: " + Build.CPU_ABI;
					phoneInfo += ", TAGS: " + Build.TAGS;
					phoneInfo += ", VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
					phoneInfo += ", MODEL: " + Build.MODEL;
					phoneInfo += ", SDK: " + Build.VERSION.SDK;
					phoneInfo += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
					phoneInfo += ", DEVICE: " + Build.DEVICE;
					phoneInfo += ", DISPLAY: " + Build.DISPLAY;
					phoneInfo += ", BRAND: " + Build.BRAND;
					phoneInfo += ", BOARD: " + Build.BOARD;
					phoneInfo += ", FINGERPRINT: " + Build.FINGERPRINT;
					phoneInfo += ", ID: " + Build.ID;
					phoneInfo += ", MANUFACTURER: " + Build.MANUFACTURER;
					phoneInfo += ", USER: " + Build.USER;
					System.out.println(phoneInfo);
					UpdateAppManager updateAppManager = new UpdateAppManager(context);
					VersionName = updateAppManager.getCurrentVersionName();
					System.out.println(VersionName);
					phoneInfo += ", VersionName: " + VersionName;
					mTask = new LoginTask();
					mTask.execute(param);
					
				}

			}
		});

	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_login;
	}

	// 异步登陆
	private class LoginTask extends AsyncTask<String, Integer, String> {

		/**
		 * Relabels the button while the request runs; onPostExecute restores the label on every
		 * outcome.
		 */
		@Override
		protected void onPreExecute() {
			signin_button.setText("登录中");
		}

		@Override
		protected String doInBackground(String... params) {
			String METHOD_NAME = "GetUserNew2";
			SoapObject soapObject = new SoapObject("http://tempuri.org/", METHOD_NAME);
			String str = params[0];

			String[] parameterList = str.split("\\.");
				if (parameterList != null) {
					soapObject.addProperty("name", name);
					soapObject.addProperty("idcard", idcard);
					// The IMEI and the device fingerprint travel together in one property, joined
					// by a comma.
					soapObject.addProperty("imei", imei + "," + sn);
					soapObject.addProperty("phoneinfo", phoneInfo);
					soapObject.addProperty("versionname", VersionName);
				}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = soapObject;
			// Makes ksoap2 use the encoding that .NET SOAP services expect.
			envelope.dotNet = true;

			HttpTransportSE ht = new HttpTransportSE(Data.getUrl());

			try {

				// The same URL serves as both the endpoint and the SOAPAction.
				ht.call(Data.getUrl(), envelope);

				// Both a null response and any exception end in a null return, which onPostExecute
				// reports as "数据异常".
				if (envelope.getResponse() != null)

					return envelope.getResponse().toString();

			}

			catch (Exception e) {

				e.printStackTrace();

				System.out.println(e.getMessage());
			}
			return null;

		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(String result) {
			signin_button.setText("登录");

			System.out.println(result);
			if ((result == null)||(result.equals(""))||(result.length()==0))
				CommonUtil.showTips(context, "数据异常");
			else {
				Integer resultValue = 0;
				List<Person> personList = new ArrayList<Person>();
				Person person = new Person();

				String message = "";
				JSONTokener jsonParser = new JSONTokener(result);
				try {
					// A missing key or wrong type throws JSONException, which is only logged. In
					// that case resultValue stays 0 and person keeps only the fields read so far,
					// and the branch below still runs on that partial profile.
					JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
					// 接下来的就是JSON对象的操作了
					resultValue = jsonPerson.getInt("result");
					message = jsonPerson.getString("message");
					person.id = jsonPerson.getInt("id");
					person.name = jsonPerson.getString("name");
					person.channelId = jsonPerson.getString("channelid");
					// org.json's getString turns a JSON null into the text "null", so these list
					// fields are normalised to an empty string before they are stored.
					if (person.channelId.equals("null"))
						person.channelId = "";
					person.idcard = jsonPerson.getString("idcard");
					person.type = jsonPerson.getInt("type");
					person.idlist = jsonPerson.getString("idlist");
					if (person.idlist.equals("null"))
						person.idlist = "";
					person.namelist = jsonPerson.getString("namelist");
					if (person.namelist.equals("null"))
						person.namelist = "";
					person.channellist = jsonPerson.getString("channellist");
					if (person.channellist.equals("null"))
						person.channellist = "";
					person.minjingzx = jsonPerson.getString("minjingzx");
					if (person.minjingzx.equals("null"))
						person.minjingzx = "";
					person.minjingba1 = jsonPerson.getString("minjingba1");
					if (person.minjingba1.equals("null"))
						person.minjingba1 = "";
					person.minjingba2 = jsonPerson.getString("minjingba2");
					if (person.minjingba2.equals("null"))
						person.minjingba2 = "";
					person.locspacing = jsonPerson.getInt("locspacing");
					person.xx = jsonPerson.getInt("xx");
					person.guanlidanwei = jsonPerson.getString("guanlidanwei");
					person.casetype = jsonPerson.getString("casetype");
					person.qdlist = jsonPerson.getString("qdlist");
					if (person.qdlist.equals("null"))
						person.qdlist = "";
					// facemodel is kept only in preferences, not on the Person object.
					int facemodel=jsonPerson.getInt("facemodel");
					// Saves the profile in the "user" preferences so that later screens can read
					// it without logging in again.
					SharedPreferencesUtils.putInt("user", "id", person.id);
					SharedPreferencesUtils.putInt("user", "type", person.type);
					SharedPreferencesUtils.putInt("user", "locspacing", person.locspacing);
					SharedPreferencesUtils.putInt("user", "xx", person.xx);
					SharedPreferencesUtils.putString("user", "name", person.name);
					SharedPreferencesUtils.putString("user", "idcard", person.idcard);
					SharedPreferencesUtils.putString("user", "idlist", person.idlist);
					SharedPreferencesUtils.putString("user", "namelist", person.namelist);
					SharedPreferencesUtils.putString("user", "channellist", person.channellist);
					SharedPreferencesUtils.putString("user", "minjingzx", person.minjingzx);
					SharedPreferencesUtils.putString("user", "minjingba1", person.minjingba1);
					SharedPreferencesUtils.putString("user", "minjingba2", person.minjingba2);
					SharedPreferencesUtils.putString("user", "guanlidanwei", person.guanlidanwei);
					SharedPreferencesUtils.putString("user", "casetype", person.casetype);
					SharedPreferencesUtils.putString("user", "qdlist", person.qdlist);
					SharedPreferencesUtils.putInt("user", "facemodel", facemodel);
					// The IMEI and the login time are set only on the in-memory Person, which
					// reaches the XML file through personList.
					person.imei = imei;
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					person.latest = formatter.format(curDate);
					personList.add(person);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				try {
					// A result of 0 is the success path. Any other value shows the server's
					// message instead.
					if (resultValue.equals(0)) {

						// Type 0 is treated as an unknown user, so nothing is saved to storage and
						// no screen opens.
						if (person.type == 0) {
							Toast.makeText(LoginActivity.this, "用户不存在!", Toast.LENGTH_LONG).show();

						} else {
							try {
								// Creates the cache directory on external storage on first use;
								// mkdirs also builds any missing parent directories.
								String dir = Environment.getExternalStorageDirectory() + "/qbhs/cache";
								File file = new File(dir);
								if (!file.exists()) {
									file.mkdirs();
								}

								File f = new File(dir + "/sn.txt");
								// A new FileOutputStream truncates the file, so sn.txt holds only
								// the code from the latest login.
								FileOutputStream fos = new FileOutputStream(f);
								fos.write(sn.getBytes());
								fos.flush();
								fos.close();
								PullBuildXMLService.XmlFileCreator(personList);
								// Publishes the signed-in user through RygkApplication statics for
								// use by other screens.
								RygkApplication.id = person.id;
								RygkApplication.type = person.type;
								RygkApplication.person = person;

								Intent intent = new Intent();
								// The target screen receives the raw field texts, with the
								// password field passed under the key "idcard".
								intent.putExtra("idcard", String.valueOf(password_edit.getText()));
								intent.putExtra("name", String.valueOf(username_edit.getText()));
								// Types 3 and 4 both open MinjingActivity. Any type outside 1–5
								// opens nothing, but OnezAPI.Login below still runs.
								switch (person.type) {
									case 1:
										intent.setClass(LoginActivity.this, XianyirenActivity.class);
										startActivity(intent);
										break;
									case 2:
										intent.setClass(LoginActivity.this, BaozhengrenActivity.class);
										startActivity(intent);
										break;
									case 3:
										intent.setClass(LoginActivity.this, MinjingActivity.class);
										startActivity(intent);
										break;
									case 4:
										intent.setClass(LoginActivity.this, MinjingActivity.class);
										startActivity(intent);
										break;
									case 5:
										intent.setClass(LoginActivity.this, ShequActivity.class);
										startActivity(intent);

								}
								OnezAPI.Login(person.id + "", String.valueOf(person.type));
							}

							catch (Exception e) {
								e.printStackTrace();

							}

						}

					} else {
						Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();

					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "数据异常", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

}
