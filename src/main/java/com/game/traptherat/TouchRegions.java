package com.game.traptherat;

// Touch regions
public class TouchRegions
{
	/**
	 * Static, so every instance shares one count and any clearRegions resets it.
	 */
	public static int regionCount = 0, emptyId = -1;
	/**
	 * Only slots 0 to 40 are initialised and scanned, so slot 41 stays null.
	 */
	public TouchRegion[] regions = new TouchRegion[42];

	public TouchRegions() {

		clearRegions();
	}
	
	// regionAt... returns the id of the region containing the point, or -1
	public int regionAt(int x, int y) {
		
		if(regions != null) {
		
			int i;
		
			// check the point against the first 41 region slots
			for (i=0; i<41; i++) {
		     
				// if assigned and TOUCH point is inside region boundaries return region id
				if(isRegionSet(i)
						&& x > regions[i].x 
						&& x < regions[i].x+regions[i].width
						&& y > regions[i].y
						&& y < regions[i].y+regions[i].height) {

					return regions[i].id;
				}
			}
		}
		
		return -1;
	}		
	
	// clearRegions
	public void clearRegions() {

		regionCount = 0;
		
		for (int i=0; i<41; i++) {

			if(regions[i] == null) {
				regions[i] = new TouchRegion();
			}
			regions[i].id = -1;
		}
	}            
    
	// addRegion
	public void addRegion(int id, int x, int y, int w, int h) {

		// The id must equal the slot index for isRegionSet to see it. Adding the same id again
		// still raises the count.
		regions[id].id = id;
		regions[id].x = x;
		regions[id].y = y;
		regions[id].width = w;
		regions[id].height = h;
		regionCount++;
	}

	// isRegionSet ...
	public boolean isRegionSet(int i) {
		
		return regions[i]!=null && regions[i].id==i;
	}

}
