package app.updater;

/**
 * What an update must fit: this copy's product code, version, serial number, product variable
 * and beta number.
 */
public class Notice
{
	public String prodCode;
	public String version;
	public String serial;
	public String variable;
	public int beta;

	public Notice(String prodCode, String version, String serial, String variable, int beta)
	{
		this.prodCode = prodCode;
		this.version = version;
		this.serial = serial;
		this.variable = variable;
		this.beta = beta;
	}

} // end Notice
