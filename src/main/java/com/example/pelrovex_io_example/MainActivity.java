/*
 * Hosts the Flutter UI and keeps FlutterActivity's default behavior unchanged.
 */
package com.example.pelrovex_io_example;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity {
}
