package onix.ep.utils;

public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f020098;
	}
	
	public static final class string {
        public static final int _ok;
        public static final int app_name=0x7f040000;

        static {
        	_ok=0x7f040001;
        }
    }
	
	public static final class style {
		public static final int AppBaseTheme=0x7f050000;
		public static final int AppTheme=0x7f050001;
	}
}
