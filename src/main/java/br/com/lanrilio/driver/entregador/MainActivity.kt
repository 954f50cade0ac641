/*
 * Hosts the Flutter UI using the stock FlutterActivity behaviour unchanged.
 */
package br.com.lanrilio.driver.entregador

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
}
