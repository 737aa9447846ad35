package payment.integrator;

public class EditionInfo {

  // 128 characters after the '?' followed by a zero byte, or null when that part is blank
  public static byte[] getEmbeddedBytes() {
    // Points just past the '?'. At least 129 characters must follow it, or substring throws.
    int index = "poegjeteketedhesidomospomundetalexoshnadergodygjishtljeterseekehaktepaktennjekopjefalaskerkoandinosegentinok?42504A3356413153554252414E585246354434443038353800000000000000000000000000000000524130364541394500004E465A5759345847385545470000                       ".indexOf("?") + 1;
    // A space right after the '?' means nothing is embedded.
    if ("poegjeteketedhesidomospomundetalexoshnadergodygjishtljeterseekehaktepaktennjekopjefalaskerkoandinosegentinok?42504A3356413153554252414E585246354434443038353800000000000000000000000000000000524130364541394500004E465A5759345847385545470000                       ".charAt(index) == ' ')
      return null;
    byte[] bytes = "poegjeteketedhesidomospomundetalexoshnadergodygjishtljeterseekehaktepaktennjekopjefalaskerkoandinosegentinok?42504A3356413153554252414E585246354434443038353800000000000000000000000000000000524130364541394500004E465A5759345847385545470000                       ".substring(index, index + 129).getBytes();
    // Forces the last byte to zero, assuming one byte per character.
    bytes[128] = 0;
    return bytes;
  }

  public static byte getEditionCode() { return 74; }

  public static String getEditionName() {
    // 74 maps to "Desktop", 69 to "Server", and any other code to an empty name.
    if (getEditionCode() == 74) return "Desktop";
    else if (getEditionCode() == 69) return "Server";
    else return "";
  }

}
