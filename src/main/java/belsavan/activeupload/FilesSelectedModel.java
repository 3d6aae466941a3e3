/*
 * Swing table model that starts with no rows or columns and refuses every cell edit.
 */
package belsavan.activeupload;

import javax.swing.table.DefaultTableModel;

public class FilesSelectedModel extends DefaultTableModel {
    
    public FilesSelectedModel(){
        
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

 
}
