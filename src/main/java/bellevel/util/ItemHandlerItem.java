/*
 * Wraps an Item as a type entry, optionally under a given name.
 */
package bellevel.util;

import bellevel.labyrinth.items.Item;

public class ItemHandlerItem extends TypeHandlerItem
{
	
	protected ItemHandlerItem(Item p_oItem,String p_sName)
	{
		super(p_oItem,p_sName);
	}
	
	protected ItemHandlerItem(Item p_oItem)
	{
		super(p_oItem);
	}
	
	
	public Object clone()
	{
		Item oItem = (Item)this.getInstance();
		
		// Wraps a clone of the held item under the same name.
		return new ItemHandlerItem((Item)oItem.clone(),this.getName());
	}
}
