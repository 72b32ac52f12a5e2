/*
 * Shows a health education menu as a list whose expandable headers open and close in place, while
 * other entries open an image detail screen. onCreate wraps the memo list's health education items
 * into sourceList, one entry per top-level item. reloadData flattens sourceList into menulist,
 * adds each expanded entry's children right after it as sub-items, and then notifies the adapter.
 * A click on an expandable row flips its expanded flag in sourceList and flattens the list again.
 */
package com.dradetor.hospital.register.CSHSD.health;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Instruction_Item;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Instruction_Show_Item;
import com.dradetor.hospital.register.CSHSD.R;

import java.util.ArrayList;

public class Education_Instruction extends FMActivate
{
    private ListView base;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.education_instruction);
		
		base = (ListView) this.findViewById(R.id.base);
		
		menulist = new ArrayList<Health_Instruction_Show_Item> ();
		sourceList = new ArrayList<Health_Instruction_Show_Item> ();

		int n=0;
		for(Health_Instruction_Item data : Databall.Share().getMemoList.memoItem.getHealthEducation())
		{
		    // Each wrapper stores its own position in sourceList as its section, which the click
		    // handler uses to find it again.
		    sourceList.add(new Health_Instruction_Show_Item(data, n, 0, false));
            n++;
		}
		
		// The adapter keeps this same menulist, so clearing and refilling it in reloadData and
		// then notifying updates the rows.
		myCustomAdapter = new MyCustomAdapter(this.context,R.layout.education_instruction_cell, menulist);
		base.setAdapter(myCustomAdapter);
		
		this.reloadData();
	}
	
	private ArrayList<Health_Instruction_Show_Item> menulist;
	private ArrayList<Health_Instruction_Show_Item> sourceList;
    
    /**
     * Rebuilds menulist from sourceList. Sub-items get their parent's position as section and
     * their position among the siblings as row. For example, sources A (expanded, two children)
     * and B (collapsed) give the rows A, A's first child, A's second child, B.
     */
    private void reloadData()
    {
        menulist.clear();
        int counter = 0;
        for(Health_Instruction_Show_Item data : sourceList)
        {
            menulist.add(data);
            if(data.getExtend() == 1)
            {
                int n = 0;
                for(Health_Instruction_Item idata : data.getExtentlist())
                {
                    menulist.add(new Health_Instruction_Show_Item(idata, counter, n, true));
                    n++;
                }
            }
            counter++;
        }
        
        myCustomAdapter.notifyDataSetChanged();
    }
    
    private MyCustomAdapter myCustomAdapter;
    public class MyCustomAdapter extends ArrayAdapter<Health_Instruction_Show_Item>
    {
        public MyCustomAdapter(Context context, int textViewResourceId,ArrayList<Health_Instruction_Show_Item> objects)
        {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // inflate the layout for each list row
            LayoutInflater inflater = Education_Instruction.this.getLayoutInflater();
            View vh = inflater.inflate(R.layout.education_instruction_cell, parent, false);
            
            Health_Instruction_Show_Item sdata = Education_Instruction.this.menulist.get(position);
            TextView tv = (TextView) vh.findViewById(R.id.memoTextView);
            tv.setText(sdata.getName());
            tv.setTextColor(Color.WHITE);
            
            ImageButton ib = (ImageButton) vh.findViewById(R.id.titleImageView);
            // There are three looks: an expandable header shows as selected while expanded, a
            // sub-item uses its own icon and the default text colour, and any other row uses the
            // plain icon with white text.
            if(sdata.getNext() == 1)
            {
                ib.setBackgroundResource(R.drawable.healthedu_15_00);
                ib.setSelected(sdata.getExtend() == 1);
            }
            else if(sdata.isSubItem())
            {
                ib.setBackgroundResource(R.drawable.healthedu_16_00);
                tv.setTextColor(ContextCompat.getColor(Education_Instruction.this.context, R.color.defaultTextColor));
                ib.setSelected(false);
            }
            else
            {
                ib.setBackgroundResource(R.drawable.healthedu_14_00);
                ib.setSelected(false);
            }
            
            // The row position goes in the tag so the click handler can look the row up again in
            // menulist.
            ib.setTag(position);
            ib.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Health_Instruction_Show_Item sdata = Education_Instruction.this.menulist.get(Integer.parseInt(v.getTag().toString()));
                    if(sdata.getNext() == 1)
                    {
                        // The expanded flag is changed on the sourceList entry at the row's
                        // section, because reloadData reads the flags from sourceList.
                        Health_Instruction_Show_Item source = Education_Instruction.this.sourceList.get(sdata.getSection());
                        if(sdata.getExtend() == 0)
                            source.setExtend(1);
                        else
                            source.setExtend(0);
                        
                        // The entry is removed and put back at the same index, leaving
                        // sourceList's order unchanged before the list is flattened again.
                        Education_Instruction.this.sourceList.remove(sdata.getSection());
                        Education_Instruction.this.sourceList.add(sdata.getSection(),source);
                        Education_Instruction.this.reloadData();
                    }
                    else
                    {
                        // Non-expandable rows pass their image list to
                        // Education_Instruction_Detail under the "Image list for instruction" key.
                        Bundle b = new Bundle();
                        b.putStringArrayList("Image list for instruction", sdata.getDatalist());

                        Intent i = new Intent();
                        i.setClass(Education_Instruction.this.context, Education_Instruction_Detail.class);
                        i.putExtras(b);

                        Education_Instruction.this.startActivity(i);
                    }
                }
            });
            return vh;
        }
    }
}
