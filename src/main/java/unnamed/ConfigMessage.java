/*
 * Declares a message type whose shared default instance is created and registered once when the
 * class loads; dynamicMethod answers integer request codes with a marker byte, message info, a
 * fresh instance, a builder or that shared default.
 */
package unnamed;

public final class ConfigMessage extends LiteMessage {
    private LiteList zze = LiteArrayList.EMPTY;
    private String zzg = "";
    private int zzd;
    private int zzf;

    private static final ConfigMessage zzb = new ConfigMessage();

    static {
        LiteMessage.registerDefaultInstance(ConfigMessage.class, zzb);
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Codes are shifted down by one, so code 1 yields the byte 1, 3 the message info, 4 a new
        // instance, 5 a builder and 6 the default instance; any other code, 2 included, reaches
        // the throw.
        int operation = method - 1;
        if (operation != 0) {
            if (operation != 2) {
                if (operation != 3) {
                    if (operation != 4) {
                        if (operation == 5) {
                            return zzb;
                        }
                        throw null;
                    }
                    return new LiteMessageBuilder(zzb);
                }
                return new ConfigMessage();
            }

            Object[] objects = {"", "", "", ""};
            return new LiteMessageInfo(zzb, "", objects);
        }

        return (byte) 1;
    }
}
