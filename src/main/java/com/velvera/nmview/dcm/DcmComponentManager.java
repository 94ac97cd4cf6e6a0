/*
 * Maps the short names listed in components to newly created component composites.
 */
package com.velvera.nmview.dcm;

import com.velvera.nmview.composites.DcmComponentComposite;
import com.velvera.nmview.composites.components.DcmGeographicComponent;
import com.velvera.nmview.composites.components.DcmPieChartComponent;
import com.velvera.nmview.composites.components.DcmTemperatureComponent;

import org.eclipse.swt.widgets.Composite;

public class DcmComponentManager {

	/**
	 * The names getComponent accepts, in the same order as its branches.
	 */
	public final static String[] components = {"1","2","3"};

	/**
	 * Each call creates a new composite under parent: "1" gives geographic, "2" pie chart and "3"
	 * temperature. Any other name returns null, and a null name throws NullPointerException.
	 */
	public final static DcmComponentComposite getComponent(String name, Composite parent,int style){
		
		DcmComponentComposite component = null;
		
		if(name.equals("1"))
			component = new DcmGeographicComponent(parent,style);
		else if(name.equals("2"))
			component = new DcmPieChartComponent(parent,style);
		else if(name.equals("3"))
			component = new DcmTemperatureComponent(parent,style);
		
		return component;
	}
}
