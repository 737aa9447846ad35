package app.swing;

import java.lang.reflect.Field;

import javax.swing.JComboBox;

/**
 * A combo box whose popup is forced to be heavyweight, so that it
 * displays on top of heavyweight components.
 * 
 */
public class HeavyWeightComboBox extends JComboBox {
	
	public HeavyWeightComboBox() {
		setLightWeightPopupEnabled(false);
		
        // Reads PopupFactory's private key by reflection; if that fails, the stack trace is
        // printed and only the setting above applies.
        try {
            Class clazz = Class.forName("javax.swing.PopupFactory");
            Field keyField = clazz.getDeclaredField("forceHeavyWeightPopupKey");
            keyField.setAccessible(true);
            putClientProperty(keyField.get(null), Boolean.TRUE);
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
	
}
