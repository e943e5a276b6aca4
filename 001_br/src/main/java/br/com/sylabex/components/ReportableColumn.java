package br.com.sylabex.components;

/**
 * Column data with a header that can be read and set for reporting.
 */
public interface ReportableColumn {

        public String[] getHeader();
        
        public String[][] getDataColumn();
        
        public String getFieldValue(int Row, int Column);

        /**
         * Cells are read back as String but can be set from any Object.
         */
        public void setValueAt(Object value, int Row, int Column);
}
