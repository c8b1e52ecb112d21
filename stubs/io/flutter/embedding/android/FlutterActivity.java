package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Stands in for Flutter's FlutterActivity, which hosts the Dart app; here a plain Activity.
 */
public class FlutterActivity extends Activity {
}
