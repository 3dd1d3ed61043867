import com.mellebex.gp.abs.AbsSCP;
import com.mellebex.gp.abs.ScpFactory;
import com.mellebex.gp.apdu.GpApduCommand211;
import com.mellebex.gp.bean.ScpInfo;
import com.mellebex.log.LogInit;
import com.mellebex.util.CrbUtil;

/**
 * Opens an SCP02 channel (implementation option 15, C-MAC) and wraps one GET STATUS command.
 * The INITIALIZE UPDATE response is what a card holding the three keys below answers to the
 * host challenge 0102030405060708 with sequence counter 000A and card challenge D1D2D3D4D5D6.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		LogInit.init();
		String key = "404142434445464748494A4B4C4D4E4F";
		String hostChallenge = "0102030405060708";
		String initializeUpdateResp = "000000000000000000002002000AD1D2D3D4D5D6A57AEA926D7FF571";

		AbsSCP scp = ScpFactory.createSCP(new ScpInfo(key, key, key, hostChallenge,
				initializeUpdateResp, (byte) 0x01, (byte) 0x15));
		System.out.println("card cryptogram valid: " + scp.isValidCardAuthenticationCryptogram());
		System.out.println("EXTERNAL AUTHENTICATE: " + scp.generateExternalAuthenticateAPDU());

		byte[] getStatus = GpApduCommand211.getStatus((byte[]) null, (byte) 0x40, (byte) 0x00);
		System.out.println("GET STATUS:            " + CrbUtil.ba2HexString(getStatus));
		System.out.println("GET STATUS with C-MAC: "
				+ CrbUtil.ba2HexString(scp.generateSecurityMessageAPDU(getStatus)));
	}
}
