package py3d.activation;

/**
 * Where the activation code (or serial number) of a line item comes from. Each product kind
 * builds its code in generateCode; the code is read once the order has been paid.
 */
public abstract class ProductSource
{
  /** The line item this source belongs to. */
  LineItem item;

  void attach(LineItem item)
  {
    this.item=item;
  }

  String getActivationCode()
  {
    return generateCode();
  }

  public abstract String generateCode();
}
