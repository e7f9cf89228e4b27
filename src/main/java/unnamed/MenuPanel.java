/*
 * Base screen panel that paints a banded frame with two soft-key labels in a 25-pixel bottom bar
 * and routes keys, touches and focus to its children. items[leftIndex] and items[rightIndex] are
 * the left and right labels, and mode picks which frame drawByMode paints. update and handleTouch
 * map the left soft key to storing a new GameScene when items[0] is non-empty, and the right soft
 * key to GameMain.returnToGame or the onBack hook depending on items[1]. Children live in the
 * inherited children list, get focus through focusFirst and clicks through dispatchClick; onEvent
 * is the hook child selectors call with new values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuPanel extends Widget implements Focusable {

	public byte mode;
	public String[] items;
	public String title;
	
	/**
	 * Inner bounds use width and height as they stand after the Widget constructor: 240 by 320
	 * gives a 232 by 264 area starting at (4, 28), leaving 28 pixels above and below for the
	 * bands.
	 */
	public MenuPanel()
	{
		this.items = new String[]{"菜单", "上一级"};
		this.title = "";
		System.out.println("..........father init");
		this.innerX = 4;
		this.innerY = 28;
		this.innerWidth = this.width - this.innerX - 4;
		this.innerHeight = this.height - 25-25 - 3 - 3;
		this.leftIndex = 0;
		this.rightIndex = 1;
	}
	
	public void paint(Graphics g)
	{
		drawByMode(g);
		
		// Centres the font in the bottom 25 pixels: height 320 with a 16-pixel font gives 295 + 4
		// = 299.
		int labelY = height-25+((25 - g.getFont().getHeight()) >> 1);
        g.setColor(0xFFFFFF);
        g.drawString(items[leftIndex], 9, labelY, Graphics.LEFT | Graphics.TOP);
        g.drawString(items[rightIndex], width - 9, labelY, Graphics.RIGHT | Graphics.TOP);
        
        g.setColor(0xFFFFFF);
        g.drawString(items[leftIndex], 9, labelY, Graphics.LEFT | Graphics.TOP);
        
        drawSelectedLabel(g);
	}
	
	/**
	 * Redraws only the right label, right-aligned 9 pixels from the edge.
	 */
	protected final void drawSelectedLabel(Graphics g)
	{
            int labelY = height-25+((25 - g.getFont().getHeight()) >> 1);
            g.setColor( 0xFFFFFF);
            g.drawString(items[rightIndex], width - 9, labelY, Graphics.RIGHT | Graphics.TOP);
	}
	
	
	
	protected final void drawByMode(Graphics g)
	{
		switch(this.mode)
		{
			case 1:
			{
				this.drawDefaultFrame(g);
				return;
			}
			case 2:
			{
				// Titled frame: two top strips 12 and 11 pixels tall, the title centred at half
				// the width, matching bottom strips, a band from y 23 down to 23 pixels above the
				// bottom, and the white inner area over it.
				byte barHeight = 12;
		        g.setClip(this.originX, this.originY, this.width, this.height);
		        g.setColor(0xFFFFFF);
		        g.fillRect(this.originX, this.originY, this.width, this.height);
		        int barY = this.originY;
		        g.setColor(5876190);
		        g.fillRect(this.originX, barY, this.width, barHeight);
		        barY += barHeight;
		        g.setColor(3315412);
		        g.fillRect(this.originX, barY, this.width, barHeight - 1);
		        g.setFont(Fonts.font);
		        g.setColor(0xFFFFFF);
		        if(this.title == null) {
		            this.title = "";
		        }

		        // The shift binds after the subtraction, so y is (25 - font height) / 2, measured
		        // from 0 rather than from originY.
		        g.drawString(this.title, this.width / 2, 25 - g.getFont().getHeight() >> 1, Graphics.TOP|Graphics.HCENTER);
		        // With originY 0 and height 320 the bottom strip covers y 309 to 319 and the one
		        // above it y 297 to 308.
		        barY = this.originY + this.height - barHeight + 1;
		        g.setColor(3315412);
		        g.fillRect(this.originX, barY, this.width, barHeight - 1);
		        barY -= barHeight;
		        g.setColor(5876190);
		        g.fillRect(this.originX, barY, this.width, barHeight);
		        g.setColor(12703200);
		        g.fillRect(this.originX, 23, this.width, this.height - 46);
		        g.setColor(0xFFFFFF);
		        g.fillRect(this.innerX, this.innerY, this.innerWidth, this.innerHeight);
				return;
			}
			case 3:
				{
					// Like mode 2 without the top strips or title; the white inner area starts at
					// originY and runs height - 28 pixels, so it also covers the top.
					byte barHeight = 12;
			        g.setClip(this.originX, this.originY, this.width, this.height);
			        g.setColor(0xFFFFFF);
			        g.fillRect(this.originX, this.originY, this.width, this.height);
			        int barY = this.originY;

			        barY = this.originY + this.height - barHeight + 1;
			        g.setColor(3315412);
			        g.fillRect(this.originX, barY, this.width, barHeight - 1);
			        barY -= barHeight;
			        g.setColor(5876190);
			        g.fillRect(this.originX, barY, this.width, barHeight);
			        g.setColor(12703200);
			        g.fillRect(this.originX, 23, this.width, this.height - 46);
			        g.setColor(0xFFFFFF);
			        g.fillRect(this.innerX, this.originY, this.innerWidth, this.height - 25-3);
					return;
				}

			default:
			{
				this.drawDefaultFrame(g);
				return;
			}
			
		}
	}
	
	/**
	 * Same layout as mode 2 except that the arrow icon replaces the title, placed at x 2 and
	 * centred vertically in the top 25 pixels.
	 */
	private void drawDefaultFrame(Graphics g)
	{
		byte barHeight = 12;

		g.setClip(this.originX, this.originY, this.width, this.height);
		g.setColor(0xFFFFFF);	
		g.fillRect(this.originX , this.originY, this.width , this.height);
        int barY = this.originY;
        g.setColor(5876190);	      
        g.fillRect(this.originX, barY, this.width, barHeight);	      
        barY += barHeight;		
        g.setColor(3315412);		   	   
        g.fillRect(this.originX, barY, this.width , barHeight - 1);
        g.drawImage(GameMain.arrowIcon, 2, 25-GameMain.arrowIcon.getHeight()>>1, Graphics.LEFT|Graphics.TOP);
        barY = this.originY + this.height - barHeight + 1;		      
        g.setColor(3315412);		   	   
        g.fillRect(this.originX, barY, this.width, barHeight - 1);	      
        barY -= barHeight;		       
        g.setColor(5876190);		   		   
        g.fillRect(this.originX, barY, this.width, barHeight);
        g.setColor(12703200);		  		  
        g.fillRect(this.originX, 23, this.width, this.height - 46);		   
        g.setColor(0xFFFFFF);		   
        g.fillRect(this.innerX, this.innerY, this.innerWidth, this.innerHeight);	 
	}

	
	/**
	 * NumberSelector calls this with itself and its new value; it is empty in this class.
	 */
	public void onEvent(Object sender, int command)
	{
	}
	
	
	
	
	
	
	/**
	 * Runs Widget's update first, then treats key code 99 as the left soft key and 98 as the right
	 * one, with the same effects as the touch areas in handleTouch.
	 */
	public void update()
    {
        super.update();

        if(App.state.keyCode == 99)
        {
            if(!items[0].equals(""))
            {
                // The new scene is only stored in screens[1]; an empty items[0] disables the left
                // key.
                GameMain.screens[1] = new GameScene();
            }
        } else
        if(App.state.keyCode == 98)
        {
            // The right key returns to the game only when items[1] is exactly this fixed label;
            // any other label goes to onBack.
            if("返回游戏".equals(items[1]))
            {
            	GameMain.returnToGame();
            	
            } else
            {
                onBack();
            }
        }
    }

    /**
     * Right soft-key action when items[1] is not the return label; empty in this class.
     */
    public void onBack()
    {
    }

   
    /**
     * Sets the parent before appending, so the child can call back into this panel, as
     * NumberSelector does through onEvent.
     */
    public final void addItem(Component item)
    {
        item.parent = this;
        children.addElement(item);
    }

    
    /**
     * Builds a NumberSelector holding a left and a right button, each width / 2 - width / 50 - 2
     * wide (114 for width 240), both at innerY and innerH tall. The buttons get tags baseTag and
     * baseTag + 4, and select(0) with expanded set makes the left button the highlighted current
     * item. The selector is added as a child and returned.
     */
    public final Panel addButtonRow(String leftLabel, String rightLabel, int innerX, int innerY, int innerW, int innerH, int baseTag)
    {
        Panel panel = new NumberSelector();
        panel.font = Fonts.menuFont;
        panel.setBounds(innerX, innerY, innerW, innerH);
        panel.fixedSize = false;
        int buttonWidth = (width / 2 - width / 50 - 2);
        // This local shadows the panel's own height field, so both buttons take innerH.
        int height = innerH;
        TextItem leftBtn = new LeftButton(this,leftLabel, itemFont);
        leftBtn.width = buttonWidth;
        leftBtn.height = height;
        leftBtn.top = innerY;
        panel.addItem(leftBtn);
        leftBtn.tag = baseTag;
        TextItem rightBtn = new RightButton(this,rightLabel, itemFont);
        rightBtn.width = buttonWidth;
        rightBtn.height = height;
        rightBtn.top = innerY;
        panel.addItem(rightBtn);
        rightBtn.tag = baseTag + 4;
        panel.expanded = true;
        panel.select(0);
        addItem(panel);
        return panel;
    }

    // clears every selection, then gives focus to the first active child
    public void focusFirst()
    {
        int count = children.size();
        for(int i = 0; i < count; i++)
        {
            Component component = (Component)children.elementAt(i);
            if(component instanceof Selectable)
            {
                ((Selectable)component).selected = false;
                // The continue skips the Panel checks, so a component that is both Selectable and
                // a Panel is only deselected.
                continue;
            }
            // Panels are collapsed, and the marker of their current item is cleared whether it is
            // a ListItem node or a ScrollBar thumb.
            if(component instanceof Panel)
            {
                Panel panel = (Panel)component;
                panel.expanded = false;
                TextItem item = panel.currentItem();
                if(item != null)
                {
                    if(item instanceof ListItem)
                    {
                        ((ListItem)item).node.selected = false;
                        continue;
                    }
                    if(item instanceof ScrollBar)
                    {
                        ((ScrollBar)item).thumb.selected = false;
                    }
                }
            } else if(component instanceof ScrollBar)
            {
                ((ScrollBar)component).thumb.selected = false;
            }
        }

        // Only the first active child gains focus and is asked to focus its own first child; later
        // children stay cleared, and if none is active nothing is focused.
        for(int i = 0; i < count; i++)
        {
            Component component;
            if((component = (Component)children.elementAt(i)).isActive())
            {
                if(component instanceof Selectable)
                {
                    ((Selectable)component).selected = true;
                }
                if(component instanceof Panel)
                {
                    ((Panel)component).expanded = true;
                }
                if(component instanceof ScrollBar)
                {
                    ((ScrollBar) component).thumb.selected = true;
                }
                component.focusFirst();
                return;
            }

        }

    }

    // touches on the bottom bar go to the soft keys, others to the first active child
    public void dispatchClick()
    {
        // The bottom-bar test uses the screen height from App.state, not this panel's height.
        if(App.state.pointerY > App.state.screenHeight - 25)
        {
            handleTouch();
            return;
        }
        
        
        // Unlike focusFirst, only Selectables up to the first active child are deselected and
        // panels are not collapsed: with an inactive Selectable A then an active B, A is cleared,
        // B is selected and gets the click.
        int count = children.size();
        for(int i = 0; i < count; i++)
        {
            Component component;
            if((component = (Component)children.elementAt(i)) instanceof Selectable)
            {
                ((Selectable) component).selected = false;
            }
            
            if(component.isActive())
            {
                if(component instanceof Selectable)
                {
                    ((Selectable)component).selected = true;
                }
                if(component instanceof Panel)
                {
                    ((Panel)component).expanded = true;
                }
                System.out.println("-------------------------is in "+component);
                component.dispatchClick();
                return;
            }

        }
    }

    /**
     * The hit areas are sized from the fixed label strings, not the current items: the left one
     * starts at x 0 and is its label width plus 20 wide, the right one starts 9 pixels plus its
     * label width from the right edge and is 10 wider than its label; both begin 25 pixels above
     * the bottom and are 30 tall.
     */
    public void handleTouch()
    {
        if(TouchUtil.contains(App.state.pointerX, App.state.pointerY, 0, App.state.screenHeight - 25, Fonts.font.stringWidth("菜单") + 20, 30))
        {
            if(!items[0].equals(""))
            {
                GameMain.screens[1] = new GameScene();
            }
        } else
        if(TouchUtil.contains(App.state.pointerX, App.state.pointerY, App.state.screenWidth - Fonts.font.stringWidth("返回游戏") - 9, App.state.screenHeight - 25, Fonts.font.stringWidth("返回游戏") + 10, 30))
        {
            if("返回游戏".equals(items[1]))
            {
                GameMain.returnToGame();
            } else
            {
                onBack();
            }
        }
    }

}
