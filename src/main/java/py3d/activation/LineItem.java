/*
 * Holds one order row: its code and description, plus price data loaded from the owner's
 * shipping-rate table. It is bound to a checkbox, price and cost labels, an optional quantity
 * spinner, and a website button. Checkbox and spinner changes call back into the OrderTableModel
 * to refresh totals, and refreshDisplay recomputes the cost. bind must run before
 * setCodeAndDescription, which uses the labels without null checks.
 */
package py3d.activation;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.launcher.BrowserLauncher;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;

/**
 * Class LineItem: contains a single charge for an order.
 */
public class LineItem
{
  /**
   * Two decimals with at least one integer digit: 5 becomes "5.00" and 0.5 becomes "0.50".
   */
  private NumberFormat priceFormat=new DecimalFormat("#0.00");

  private OrderTableModel owner;
  private String productCode;
  private String description;

  private float price=0;
  private float cost;

  private String website="www.northwind.example";
  private int level=0;
  private float discount=0;
  private ProductSource serialSource;

  private TypingLabel costLabel=null;
  private TypingLabel priceLabel=null;
  private JToggleButton checkBox=null;
  private JSpinner quantitySpinner=null;

  private boolean enabled=true;

  public LineItem(
    OrderTableModel orderTableModel,
    String code,
    String descrip,
    ProductSource source)
  {
    owner=orderTableModel;
    productCode=code;
    description=descrip;
    serialSource=source;

    // A non-null source is told about this item; getSerialSourceValue later reads its activation
    // code.
    if(source!=null)
      source.attach(this);
  }

  /**
   * setCodeAndDescription method.
   * @param code - the product code
   * @param descrip - the item description
   */
  public void setCodeAndDescription(String code,String descrip)
  {
    productCode=code;
    description=descrip;

    // flag change in price
    priceLabel.setForeground(Color.red);
    checkBox.setForeground(Color.red);

    // get new price from the table
    loadFromSource();
  }

  void bind(JToggleButton checkBox,TypingLabel price,TypingLabel cost,JSpinner spinner,AntialiasedButton button)
  {
    this.checkBox=checkBox;
    priceLabel=price;
    costLabel=cost;
    quantitySpinner=spinner;

    // Starts disabled; the closing refreshDisplay enables it only when the item is enabled and the
    // price is above zero.
    checkBox.setEnabled(false);

    checkBox.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent event)
        {
          owner.refreshTotals();
        }
      }
    );

    button.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          BrowserLauncher web=new BrowserLauncher(owner.getParentFrame());

          web.launch(new StringBuffer("http://")
            .append(website).toString());
        }
      }
    );

    if(spinner!=null)
    {
      spinner.addChangeListener(new ChangeListener()
        {
          public void stateChanged(ChangeEvent event)
          {
            onCheckChanged();
          }
        }
      );
    }

    refreshDisplay();
  }

  public void loadFromSource()
  {
    // Fields are positional: price, website with '|' standing for '/', level, and discount.
    // Missing trailing fields keep their previous values. Example: ["12.5","site|buy","2"] gives
    // price 12.5, website "site/buy" and level 2, with discount unchanged.
    String info[]=owner.getShippingRates().getStringArray(
      CatalogDialog.getVersion(),productCode);

    if(info.length>0)
      price=Float.parseFloat(info[0]);
    if(info.length>1)
      website=info[1].replace('|','/');
    if(info.length>2)
      level=Integer.parseInt(info[2]);
    if(info.length>3)
      discount=Float.parseFloat(info[3]);

    refreshDisplay();
  }

  private void onCheckChanged()
  {
    // The spinner drives the check: quantity 0 unchecks the item and any positive quantity checks
    // it.
    checkBox.setSelected(getQuantity()>0);
    owner.refreshTotals();
  }

  /* PACKAGE SCOPE */
  void refreshDisplay()
  {
    if(checkBox!=null)
    {
      checkBox.setEnabled(enabled && (price>0));
      checkBox.setText(description);
    }

    if(quantitySpinner!=null)
      quantitySpinner.setEnabled(enabled && (price>0));

    // Prices and costs are shown only once all three widgets are bound.
    if(priceLabel==null | costLabel==null | checkBox==null)
      return;

    // update price info
    if(price==0)
      priceLabel.setText("---");
    else
      priceLabel.setText(priceFormat.format(price));

    // update cost info
    if(checkBox.isSelected() && checkBox.isEnabled())
      cost=(price)*(getQuantity());
    else
      cost=0;

    if(cost>0)
      costLabel.setText(priceFormat.format(price*getQuantity()));
    else
      costLabel.setText("---");
  }

  void setItemEnabled(boolean state)
  {
    enabled=state;

    if(checkBox!=null)
      checkBox.setEnabled(enabled && (price>0));

    refreshDisplay();
  }

  void setSelected(boolean state)
  {
    if(checkBox==null)
      return;

    checkBox.setSelected(state);
    refreshDisplay();
  }

  boolean isSelected()
  {
    return (checkBox==null ? false : checkBox.isSelected());
  }

  int getQuantity()
  {
    // Without a spinner the quantity is 1; negative spinner values count as 0.
    if(quantitySpinner==null)
      return 1;

    return Math.max(0,((Integer)quantitySpinner.getValue()).intValue());
  }

  float getDiscountTotal()
  {
    // Per-unit discount times quantity: 2.00 with quantity 3 gives 6.00.
    return (getQuantity()*discount);
  }

  float getCost()
  {
    return cost;
  }

  float getPrice()
  {
    return price;
  }

  float getDiscount()
  {
    return discount;
  }

  int getLevel()
  {
    return level;
  }

  String getProductCode()
  {
    return productCode;
  }

  String getSerialSourceValue()
  {
    return (serialSource==null ? null : serialSource.getActivationCode());
  }

  String getDescription()
  {
    return description;
  }

  /**
   * describe method.
   * @param suffix - append to end
   * @return String
   */
  public String describe(String suffix) {
	    StringBuffer info=new StringBuffer();

	    info.append(getDescription());
	    info.append(" [");info.append(getProductCode());    info.append("]");
	    info.append(" Qty:");info.append(getQuantity());
	    info.append(" Price:");info.append(priceFormat.format(getPrice()));
	    info.append(" Cost:");info.append(priceFormat.format(getCost()));
	    info.append(" U.S.");
	    info.append(suffix);

    return (info.toString());
  }

  /**
   * toRecord method.
   * @param suffix - append to end
   * @return String
   */
  public String toRecord(String suffix)
  {
    // Semicolon-separated record, for example "3DJH;desc:Home;qty:1;price:49.00;cost:49.00"
    // followed by the suffix.
    StringBuffer info=new StringBuffer();

    info.append(getProductCode());
    info.append(";desc:");info.append(getDescription());
    info.append(";qty:");info.append(getQuantity());
    info.append(";price:");info.append(priceFormat.format(getPrice()));
    info.append(";cost:");info.append(priceFormat.format(getCost()));
    info.append(suffix);

    return (info.toString());
  }

  public String toString()
  {
    return describe("");
  }
}
