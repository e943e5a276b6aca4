package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.esignatures.RecipientBase;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * Wraps the caller's list directly: addRow, moves and routing-order changes act on that same list.
 * Rows with equal routing order form a group; disabled rows carry -1.
 */
public class MemberTableModel extends AbstractTableModel
{
	/**
	 * The column count comes from this comma-separated resource, so it needs one name per index
	 * constant below, in the same order.
	 */
	private String[] columnNames = Resources.global.getString("MEMBER_TABLE_COLUMNS").split(",");

	public static final ImageIcon contactIcon = new ImageIcon(MemberTableModel.class.getResource("/images/contacts16_main.png"));
	
	public static final int ENABLED_INDEX = 0;
	public static final int ROLE_INDEX = 1;
	public static final int BOOK_INDEX = 2;
	public static final int EMAIL_INDEX = 3;
	public static final int FNAME_INDEX = 4;
	public static final int MNAME_INDEX = 5;
	public static final int LNAME_INDEX = 6;
	public static final int SMS_PHONE_INDEX = 7;
	public static final int ORDER_INDEX = 8;
    
	private List<RecipientBase> members;
	private boolean allowGrouping = false;

	public MemberTableModel(List<RecipientBase> mem)
	{
		members = mem;
	}

	public int getRowCount() 
	{
		return members.size();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		RecipientBase mem = members.get(rowIndex);
		
		switch (columnIndex) 
		{
			case ENABLED_INDEX:
				return mem.isActive();
			case ROLE_INDEX: // returns Display Role
				return mem.getDisplayRole();
		
			case BOOK_INDEX:
				return contactIcon;
				
			case EMAIL_INDEX:
				return mem.getEmail();
				
			case FNAME_INDEX:
				return mem.getFirst();

			case MNAME_INDEX:
				return mem.getMid();

			case LNAME_INDEX:
				return mem.getLast();
			
			case SMS_PHONE_INDEX:
				// The SMS column needs every row to be a MemberInfo, or this cast throws.
				return ((MemberInfo)mem).getEnableIdentitySMSPhone();
			case ORDER_INDEX:
				return mem.getRoutingOrderDisplay();
		}
		return null;
	}

    public String getColumnName(int column) 
    {
        return columnNames[column];
    }

    public Class<?> getColumnClass(int columnIndex) 
    {
    	// The column class comes from the first row, so ENABLED_INDEX reports Boolean. An empty
    	// table falls back to Object.
    	Object value = getRowCount() > 0 ? getValueAt(0, columnIndex) : null;
    	return value != null ? value.getClass() : super.getColumnClass(columnIndex);
    } 

    public boolean isCellEditable(int rowIndex, int columnIndex) 
    {
    	if(columnIndex == ENABLED_INDEX)
    		return true;
    	
    	RecipientBase mem = members.get(rowIndex);
    	
    	// The enabled checkbox is always editable. Role and order never are, and other cells only
    	// while the row is active.
    	return (!(columnIndex == ROLE_INDEX || columnIndex == ORDER_INDEX) && mem.isActive());
    }
	
	public void setValueAt(Object value, int rowIndex, int columnIndex) 
	{
		RecipientBase mem = members.get(rowIndex);
		
        switch (columnIndex) 
        {
            case ENABLED_INDEX:
            	mem.setActive((Boolean)value);
            	// Toggling active renumbers every row from here down; rows above keep their
            	// orders, so refreshing rowIndex to the end is enough.
            	reorder();
            	fireTableRowsUpdated(rowIndex, members.size()-1);
            	break;

            case EMAIL_INDEX:
                mem.setEmail(value.toString());
            	fireTableCellUpdated(rowIndex, columnIndex);
            	break;
                
            case FNAME_INDEX:
                mem.setFirst(value.toString());
            	fireTableCellUpdated(rowIndex, columnIndex);
            	break;

            case MNAME_INDEX:
                mem.setMid(value.toString());
            	fireTableCellUpdated(rowIndex, columnIndex);
            	break;
            	
            case LNAME_INDEX:
                mem.setLast(value.toString());
            	fireTableCellUpdated(rowIndex, columnIndex);
            	break;
            	
            // A non-blank phone turns SMS identity on and verification off. A blank phone leaves
            // both flags as they were.
            case SMS_PHONE_INDEX:
                ((MemberInfo)mem).setEnableIdentitySMSPhone(value.toString());
                ((MemberInfo)mem).setEnableIdentityVerification(value.toString().trim().length() > 0 ? false : ((MemberInfo)mem).getEnableIdentityVerification());
                ((MemberInfo)mem).setEnableIdentitySMS(value.toString().trim().length() > 0 ? true : ((MemberInfo)mem).getEnableIdentitySMS());
            	fireTableCellUpdated(rowIndex, columnIndex);
            	fireTableRowsUpdated(rowIndex, members.size()-1);
            	break;

            default:
                break;                    
        }
    }
	
	/**
	 * Adds another row to the table's data.
	 * @param data
	 * @return index of the added row
	 */
    public int addRow(RecipientBase data)
    {
    	// A new row gets one more than the last row's order, so it never joins a group: last order
    	// 3 gives 4, and an empty list gives 1.
    	int index = members.size();
    	int next = 1;
    	if (index > 0)
    		next = members.get(index - 1).getRoutingOrder() + 1;
    	data.setRoutingOrder(next);
    	members.add(data);
    	fireTableRowsInserted(index, index);
    	return index;
    }

    /**
     * Moves a row up or down, or changes its grouping when it should not be swapped
     * @param idx index of the row to move
     * @param dir either 1 if row is moving down, -1 if row is moving up
     * @return <b>true</b> if a row has been swapped, <b>false</b> otherwise
     */
	public boolean moveRow(int idx, int dir) 
	{
		int next = idx + dir;
		// prev is the neighbour on the opposite side from the destination.
		int prev = idx - dir;
		boolean res = false;
		if(shouldSwap(idx, next, prev)) 
		{
			swapRows(idx, next);
			res = true;
		}
		else
		{
			// When the row does not swap, it toggles grouping: it joins if it was not grouped with
			// prev, otherwise it splits.
			boolean state = !areGrouped(idx, prev);
			changeGroup(idx, state, dir);
		}
		return res;
	}

	/**
	 * An element can move in the given direction if the destination is inside the list,
	 * or if it is grouped with the element on the opposite side
	 * @param idx
	 * @param dir
	 */
	public boolean canMove(int idx, int dir)
	{
		//since we have buttons for swapping/grouping, we must have certain restrictions
		int dst = idx + dir;
		// Moving past either end is allowed only to split from the group on the other side.
		if(!inrange(dst))
		{
			int src = idx - dir;
			if(!areGrouped(idx, src))
				return false;
		}
		return true;
	}

    /**
     * Decides if a member will be swapped from current index to the next one,
     * or if its grouping will change instead.
     * @param curr
     * @param next
     * @param prev
     */
	private boolean shouldSwap(int curr, int next, int prev) 
	{
		// Rows swap when they move within their own group. Disabled rows always swap. A row also
		// swaps onto a disabled row unless that would leave its group.
		if(allowGrouping)
		{
			if(areGrouped(curr, next))
				return true;
			
			if(isDisabled(curr) || (isDisabled(next) && !areGrouped(curr, prev)))
				return true;
			
			return false;
		} 
		else
		{
			return true;
		}
	}

	/**
	 * An index outside the list counts as enabled.
	 */
	private boolean isDisabled(int idx)
	{
		RecipientBase r = member(idx);
		if(r != null)
			return !r.isActive();
		
		return false;
	}
	
	private boolean areGrouped(int i, int j)
	{
		RecipientBase a = member(i);
		RecipientBase b = member(j);
		
		return areGrouped(a, b);
	}
	
	private boolean areGrouped(RecipientBase a, RecipientBase b)
	{
		if(a == null || b == null)
			return false;
		
		// Disabled rows are never grouped, even though they all share -1.
		if(!a.isActive() || !b.isActive())
			return false;

		return a.getRoutingOrder() == b.getRoutingOrder();
	}
	
	/**
	 * Swaps the fromIndex row with the toIndex row.
	 * @param from
	 * @param to
	 */
	private void swapRows(int from, int to) 
	{
		if(from > -1)
		{
			RecipientBase mem = members.remove(from);
			members.add(to, mem);
			
			int min, max;
			if(from < to)
			{
				min = from;
				max = to;
			}
			else
			{
				min = to;
				max = from;
			}
			// Without grouping, list position alone defines routing order, so all orders are
			// reassigned.
			if(!allowGrouping)
				reorder();
			fireTableRowsUpdated(min, max);
		}
	}

	/**
	 * changes group of the row starting a given index
	 * @param idx
	 * @param join if <b>true</b>, row joins the upper group. If <b>false</b>, row separates from the upper group
	 */
	private void changeGroup(int idx, boolean join, int dir)
	{
		// Shifts every order from the start row down by -1 to join or +1 to split. Example: orders
		// 1,2,3 and row 1 moving down to join starts at row 2, giving 1,2,2.
		boolean up = dir != 1;
		
		//will the change group start at row or at the one after ?
		if((!join && up) || join && !up) 
			idx = idx + 1;

		for (int i = idx; i < members.size(); i++) 
		{
			RecipientBase mem = members.get(i);
			mem.setRoutingOrder(mem.getRoutingOrder() + (join ? -1 : 1));			
		}
		fireTableRowsUpdated(idx, members.size());
	}
	
	/**
	 * Defines member routing orders, ensuring that no member is grouped with another one
	 */
	public void reorder()
	{
		// Active rows get 1..n in list order and disabled rows get -1, which ungroups everyone:
		// active, disabled, active gives 1,-1,2.
		int order = 1;
		for (RecipientBase mem : members) 
		{
			if(mem.isActive())
			{
				mem.setRoutingOrder(order);
				order++;
			}
			else
				mem.setRoutingOrder(-1);
		}
	}
	
	private RecipientBase member(int idx)
	{
		RecipientBase r = null;
		if(inrange(idx))
			r = members.get(idx);
		return r;
	}
	
	private boolean inrange(int idx)
	{
		return idx >= 0 && idx < members.size();
	}
}
