package com.midadex.edf.util;

/**
 * Identifies the runtime environment.
 *
 */
public enum Platform
{
    WINDOWS,
    LINUX,
    SOLARIS;

    private static Platform MY_PLATFORM;
    /**
     * Enum constants and static fields initialise in textual order, so these must be declared
     * before the static block that reads them.
     */
    private static final String OS_NAME = System.getProperty("os.name");
	private static final String OS_ARCH = System.getProperty("os.arch");

    static
    {
        if (OS_NAME.startsWith("Windows")) {
        	MY_PLATFORM = WINDOWS;
        } else if (OS_NAME.startsWith("Linux")) {
        	MY_PLATFORM = LINUX;
        } else if (OS_NAME.startsWith("SunOS")) {
            MY_PLATFORM = SOLARIS;
        } else {
        	// Other systems stay null, so get() throws UnsupportedPlatformException naming OS and
        	// architecture instead of class loading failing.
        	MY_PLATFORM = null; // cause sane error reporting
        }
    }

    /**
     * Returns an indicator of the runtime environment. Either throws an exception or returns
     * a non-null value.
     *
     * @return the platform the program is running on
     */
    public static Platform get() throws UnsupportedPlatformException
    {
        if (MY_PLATFORM == null)
        {
            throw new UnsupportedPlatformException(OS_NAME, OS_ARCH);
        }
        return MY_PLATFORM;
    }


    public static class UnsupportedPlatformException extends Exception
    {
		private static final long serialVersionUID = 6288623209650107090L;

		String name;
        String arch;

        UnsupportedPlatformException(String name, String arch)
        {
            super("Unsupported platform: " + name +
                                 "/" + arch);
            this.name = name;
            this.arch = arch;
        }
    }
}
