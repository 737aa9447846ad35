/*
 * Pairs a listed account with the group name that the FTP account reports for it, then answers
 * from that pair whether the account is unregistered or a group install and what label to show. A
 * group install is any account whose lookup returned a non-null name.
 */
package py3d.help;

import app.settings.Account;

/** Extended Account Information */
public class GroupInfo {
	private Account account;
	private String groupName = null;
	
	public GroupInfo(app.ftp.Account ftpAccount, Account listedAccount) {
		account = listedAccount;
		// Does this account represent a Group account?
		
		groupName = ftpAccount.lookupGroupName(listedAccount.getName());
	}
	
	public boolean isUnregistered() {
		return account.isUnregistered();
	}
	
	public boolean isGroupInstall() {
		if (groupName != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public String toString() {
		// Being unregistered takes priority over a group name when choosing the label.
		if (account.isUnregistered()) {
			return "Unregistered User - These performers are not of any Registered Group in your account.";
		} else {
			if (groupName != null) {
				return (account.getName()+" - These performers are using installs from a Group Install Bulk Purchase.");
			} else {
				return account.getName();
			}
		}
	}
	
	public String getAccountName() {
		return account.getName();
	}
	
	public String getAccountType() {
		return account.getPassword();
	}
	
	public String getGroupName() {
		return groupName;
	}
}
