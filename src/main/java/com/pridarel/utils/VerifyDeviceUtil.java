/*
 * Decides whether the app runs on an emulator by combining independent heuristics: a missing light
 * sensor, Build property strings, CPU info and ABI, emulator pipe files, battery voltage and
 * temperature, and emulator-specific build names, directories and process names. verify runs them
 * in order with short-circuit OR and stops at the first match. It caches the outcome in the static
 * isChecked and isSuccess flags, so later calls return without rechecking. Despite its name,
 * isSuccess being true means an emulator was detected.
 */
package com.pridarel.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class VerifyDeviceUtil {
	private static final String TAG = "checkEmulator";

	/**
	 * Both flags are public and static. Setting isChecked back to false makes the next verify call
	 * run all checks again.
	 */
	public static boolean isChecked = false;
	public static boolean isSuccess = false;

	
	//已知的模拟器管道文件
	private static String[] known_pipes = {
			"/dev/socket/qemud",
			"/dev/qemu_pipe"
	};
	 /**
	  * isRunningOnMumu only tests these directories for existence; their contents are never read.
	  */
	 private static final  String [] MUMU_DIRECTORIES = new String[]{
	            "/data/data/com.mumu.launcher",
	            "/data/data/com.netease.mumu.cloner"
	    };
	    private static final  String [] LEIDIAN_DIRECTORIES = new String[]{
	            "/data/data/com.ldmnq.leidian",
	            "/data/data/com.xuanzhi.ling.hit.aos"
	    };
	    /**
	     *ldplayer的配置
	     */
	    private static final String LD_PLAYER_MANUFACTURER = "XiaoMi";
	    /**
	     * isRunningOnLdPlayer matches these with case-sensitive contains, so both spellings are
	     * listed. The manufacturer is compared ignoring case.
	     */
	    private static final String[] LD_PLAYER_MODELS = {"LDPlayer", "ldplayer"};

	/**
	 *判断是否是模拟器，true为模拟器
	 */
	public static boolean verify(Context context){
		// Once any call has run the checks, the stored result is returned, even when it was false.
		if (isChecked){
			Log.i(TAG, "模拟器验证结果: " + isSuccess);
			return isSuccess;
		}

		// The flag is set before the checks run. If one of them throws, later calls return the
		// default false without retrying.
		isChecked = true;

		// The cheap sensor and Build checks run first. The child process in readCpuInfo and the
		// running-process queries run only when every earlier check found nothing.
		if (notHasLightSensorManager(context) //是否有光线传感器
				|| ifFeatures() //硬件信息
				|| checkIsNotRealPhone() //CPU信息
				|| checkPipes() //迹象判断
				|| isAdopt(context) //电池电压和温度
				|| checkEmulator(context) //mumu等模拟器判断
		){
			isSuccess = true;
		}
		Log.i(TAG, "获取模拟器验证结果: " + isSuccess);
		return isSuccess;
	}

	/**
	 * 是否没有光线传感器
	 */
	private static boolean notHasLightSensorManager(Context context) {
		SensorManager sensorManager =(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		return lightSensor == null;


	}

	/**
	 * 获取设备存在的硬件信息，从而判断是否是模拟器
	 */
	private static boolean ifFeatures(){
	        // Each clause matches a substring of a Build field. FINGERPRINT is lowercased for the
	        // vbox and test-keys tests, but generic is matched case-sensitively at the start.
	        // Example: a FINGERPRINT beginning with generic/sdk returns true at the first clause.
	        return Build.FINGERPRINT.startsWith("generic") //判是否存在“generic”
	                || Build.FINGERPRINT.toLowerCase().contains("vbox") //是否存在“vbox”
	                || Build.FINGERPRINT.toLowerCase().contains("test-keys") //判是否存在“test-keys”
	                || Build.MODEL.contains("google_sdk") //判断是否存在"google_sdk"，AVD、谷歌自带模拟器
	                || Build.MODEL.contains("Emulator") //判断是否存在"Emulator"
	                || Build.MODEL.contains("Android SDK built for x86") //判断是否存在"Android SDK built for x86"
	                || Build.MANUFACTURER.contains("Genymotion") // 判断是否存在"Genymotion"
	                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
	                || "google_sdk".equals(Build.PRODUCT); //判断是否存在"google_sdk"
	}

	/**
	 * 真实设备绝对不会有intel或amd的CPU，直接判断是否存在
	 */
	private static boolean checkIsNotRealPhone(){
		// readCpuInfo returns lowercased text, so the intel and amd tests match any
		// capitalization. On IOException it returns an empty string, which leaves only the two ABI
		// clauses to decide.
		String cpuInfo = readCpuInfo();
		if ((cpuInfo.contains("intel"))
				|| (cpuInfo.contains("amd"))
				|| Build.CPU_ABI.contains("x86")
				|| Build.CPU_ABI2.contains("x86")){
			return true;
		}
		return false;
	}

	/**
	 * Runs cat on /proc/cpuinfo as a child process, joins its output lines without separators, and
	 * lowercases the result.
	 */
	private static String readCpuInfo(){
	        String result = "";
	        try {
	            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
	            Process proc = new ProcessBuilder(args).start();
				StringBuffer stringBuffer = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), "utf-8"));
				String read = null;
				while((read = reader.readLine()) != null){
					stringBuffer.append(read);
				}
				reader.close();
				proc.destroy();
				result = stringBuffer.toString().toLowerCase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return result;
	}

	/**
	 * 检查模拟器特有迹象
	 */
	private static boolean checkPipes(){
		for (int i = 0; i < known_pipes.length; i++) {
			String pipes = known_pipes[i];
			File qemu_socket = new File(pipes);
			if (qemu_socket.exists()) {
				Log.v(TAG, "Find pipes!");
				return true;
			}
		}
		Log.i(TAG, "Not Find pipes!");
		return false;
	}
	/**
	 * 普遍模拟器电池电压默认为0，温度默认为0
	 * @param context 上下文
	 * @return 默认电压和温度是符合则返回true，否则为false
	 */
	public static boolean isAdopt(Context context) {
			// registerReceiver with a null receiver returns the current sticky battery intent
			// without registering anything. The 99999 defaults keep a missing extra from matching
			// the zero-value rules below.
			Intent batteryInfoIntent = context.registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
					Manifest.permission.BATTERY_STATS, null);

			int defVoltage = 99999;
			int voltage = batteryInfoIntent.getIntExtra(
					BatteryManager.EXTRA_VOLTAGE, defVoltage);
			int defTemperature = 99999;
			int temperature = batteryInfoIntent.getIntExtra(
					BatteryManager.EXTRA_TEMPERATURE, defTemperature);
			// True only when voltage and temperature are both 0, or when voltage is 10000 and
			// temperature is 0.
			return (voltage == 0 && temperature == 0) ||
					(voltage == 10000 && temperature == 0);
	}

	/**
	 * 兼容mumu 、 leidian 、ldplayer
	 */
	public static boolean checkEmulator(Context context){
	        // Four groups run in sequence, each returning true at its first match. They are build
	        // strings plus directory and process probes, then one specific LGE x5 build, then
	        // fingerprint and manufacturer names, then further directory, process and name checks.
	        if (Build.FINGERPRINT.startsWith("generic")
	                || Build.FINGERPRINT.startsWith("unknown")
	                || Build.MODEL.contains("MuMu")  //判断是否存在MuMu
	                || Build.MODEL.contains("MEmu")  //判断是否存在MEmu
	                || Build.DEVICE.contains("MuMu")
	                || Build.PRODUCT.contains("MuMu")
	                || Build.MANUFACTURER.contains("MEmu")
	                || Build.MANUFACTURER.contains("MuMu")
	                || isRunningOnMumu()  //判断是否存在MuMu
	                || isRunningOnMacMuMu(context)  //判断是否存在MacMuMu
				) {
				return true;
			}

			// All conditions must hold: brand LGE, product and device x5 ignoring case, and API
			// level 19.
			if ("LGE".equalsIgnoreCase(Build.BRAND) && "x5".equalsIgnoreCase(Build.PRODUCT)
					&& "x5".equalsIgnoreCase(Build.DEVICE) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				return true;
			}

	        if (Build.MANUFACTURER.contains("雷电") //判断BUILD中是否存在"雷电"
	                || Build.MODEL.contains("雷电") //判断BUILD中是否存在"雷电"
	                || Build.FINGERPRINT.contains("droid4x") //droid4x
	                //nox的判断
	                || Build.FINGERPRINT.contains("nox")
			) {
				return true;
			}

	        //ldplayer的判断
	        if (Build.MANUFACTURER.equalsIgnoreCase(LD_PLAYER_MANUFACTURER) && Build.MODEL.equalsIgnoreCase("ldplayer")) {
				return  true;
			}
	        // Because contains is case-sensitive, capitalized and lowercase forms such as Nox and
	        // nox are tested as separate clauses.
	        if (isRunningOnLeidian()
	                || isRunningOnLDPlayer9(context)
	                || isRunningOnLdPlayer()
	                || Build.FINGERPRINT.startsWith("generic")
	                || Build.FINGERPRINT.startsWith("unknown")
	                || Build.MODEL.contains("Nox")
	                || (Build.DEVICE.contains("Nox")
	                || Build.PRODUCT.contains("nox"))
	                || Build.FINGERPRINT.contains("vbox")  //判断是否存在vbox--逍遥安卓模拟器
	                || Build.FINGERPRINT.contains("generic/vbox")
	                || Build.MANUFACTURER.contains("nox")
	                || Build.MANUFACTURER.contains("逍遥")
	                || Build.MODEL.contains("nox") //判断是否存在nox（夜神模拟器）
	                || Build.MODEL.contains("逍遥")
	        ) {
	            return true;
	        }
			return false;
	}

	/**
	 *
	 *检查mumu模拟器
	 * @return 如果是mumu返回true
	 */
	private static boolean isRunningOnMumu(){
	        for (String packageName : MUMU_DIRECTORIES) {
	            if (new File(packageName).exists()) {
	                return true;
	            }
	        }
	        return false;
	}


	/**
	 * 是否为mac下运行的mumu
	 *
	 * @param context 上下文
	 * @return 是否为mac下运行的mumu
	 */
	public static boolean isRunningOnMacMuMu(Context context) {

	        // Running process names are compared with these entries exactly, not by prefix.
	        String[] processNames = new String[]{"/Applications/MuMu.app/Contents/MacOS", "/Applications/MuMu.localized.app/Contents/MacOS"};
	        //运行的APP app
	        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
	        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
	            if (Arrays.asList(processNames).contains(appProcess.processName)) {
	                return true;
	            }
	        }
	        // The path is built from the user.name system property, and only its existence is
	        // checked.
	        if (new File("/Users/" + System.getProperty("user.name") + "/Library/Containers/com.netease.mu.muemu/LiJieZhiShi/").exists()) {
	            return true;
	        }
	        return false;
	}
	/**
	 * 检查雷电模拟器
	 */
	private static boolean isRunningOnLeidian(){
	        for (String packageName : LEIDIAN_DIRECTORIES) {
	            if (new File(packageName).exists()) {
	                return true;
	            }
	        }
	        return false;
	}



	/**
	 *检查LDPlayer9
	 */
	public static boolean isRunningOnLDPlayer9(Context context) {
		// Either condition is enough: a running process whose lowercased name contains
		// com.ldplayer, or either storage directory existing.
		final String[] dirPaths = {"/mnt/runtime/0/emulated/0/LDPlayer", "/storage/emulated/0/LDPlayer"};
		List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
				if (appProcess.processName.toLowerCase().contains("com.ldplayer")) {
					return true;
				}
			}
			for (String path : dirPaths) {
				if (new File(path).exists()) {
					return true;
				}
		}
		return false;
	}

	/**
	 * 检查ldplayer模拟器
	 */
	public static boolean isRunningOnLdPlayer() {
		// Example: a MODEL of LDPlayer S with a manufacturer equal to LD_PLAYER_MANUFACTURER in
		// any case matches the first entry.
		for (String model : LD_PLAYER_MODELS) {
			if (Build.MODEL.contains(model) && Build.MANUFACTURER.equalsIgnoreCase(LD_PLAYER_MANUFACTURER)){
				return true;
			}
		}
		return false;
	}

}
