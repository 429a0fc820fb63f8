/* Stand-in for the native libiconv that SelectQrCodeActivity loads with System.loadLibrary("iconv").
 * The ZBar replacement in stubs/java decodes in Java (ZXing), so nothing here is called: the library
 * only has to exist on java.library.path. */
int iconv_stand_in_present(void) { return 1; }
