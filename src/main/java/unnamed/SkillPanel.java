/*
 * Shows one active unit's summary, a scrollable list of its skills and a detail box for the
 * highlighted row, and lets the player switch units and spend experience points to raise a skill's
 * level. layout must run first, because it positions and adds the list and detail box. onShow then
 * fills them for selectedIndex and loads the icons, and onHide drops the images again. Row 0 of
 * the list is a heading, so list row n maps to item n-1 of the unit's skill vector. Every change
 * of unit, row or level re-runs refreshSkillList and updateDetail so the list and detail text stay
 * in step.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillPanel extends Widget
{
    /**
     * The two options of the level-up menu; handleKey buys a level only when the picked text
     * equals the first entry.
     */
    private static String[] choices;
    /**
     * Index into GameWorld.instance.activeUnits; the left and right keys move it with wrap-around.
     */
    private int selectedIndex = 0;
    private ScrollList skillMenu = new ScrollList();
    private ScrollText2 detailBox = new ScrollText2();
    /**
     * Computed once when the class loads. For example, lineHeight 16 gives a detail box 40 pixels
     * high.
     */
    private static int detailHeight = Draw.lineHeight * 5 / 2;
    /**
     * Set by showCharacter for the current unit and passed to drawSummary in paint.
     */
    private Image portrait = null;
    private Image levelIcon = null;
    private Image expIcon = null;
    private Image hpIcon = null;
    private Image mpIcon = null;
    /**
     * Cycles 0 to 19 in paint; divided by 5 it gives a 0 to 3 pixel sway for the two arrows.
     */
    private int animTick = 0;
    
    static
    {
        choices = new String[]
        {
            Strings.get(171),
            Strings.get(70)
        };
        String[] names = {Strings.get(186), Strings.get(187)};
    }

    public SkillPanel()
    {
        super(Draw.loadImage("/m_skill.png"));
    }
    
    public final void layout()
    {
        // The top 53 pixels hold the character summary, and each spacer takes ColorBars.colorCount
        // rows. The skill menu gets whatever height is left. For example, height 200, colorCount 2
        // and detailHeight 100 give a menu at y 55, 43 high, and a detail box at y 100.
        int topY = 53;
        addSpacer(topY);
        topY += ColorBars.colorCount;
        
        this.skillMenu.posX = 3;
        this.skillMenu.posY = topY;
        this.skillMenu.width = width - 6;
        this.skillMenu.height = height -topY -ColorBars.colorCount -detailHeight;
        // The list is filled before it is added, and the detail text is set only after both
        // children exist.
        refreshSkillList();
        addChild(this.skillMenu);
        
        topY += this.skillMenu.height;
        addSpacer(topY);
        topY += ColorBars.colorCount;
        
        this.detailBox.posX = 3;
        this.detailBox.posY = topY;
        this.detailBox.width = width - 6;
        this.detailBox.height = detailHeight;
        addChild(this.detailBox);
        updateDetail();
    }
    
    private void refreshSkillList()
    {
        // Rebuilt from scratch: the heading goes first, then one row per skill in vector order,
        // which getSelectedSkill relies on.
        this.skillMenu.clear();
        
        this.skillMenu.add(Strings.get(215), null);
        
        Character c = GameWorld.instance.activeUnits[this.selectedIndex];
        Vector skills = c.getItems();
        for (int i = 0; i < skills.size(); i++)
        {
            Skill s = (Skill)skills.elementAt(i);
            // Shows level + 1, so a stored level of 0 reads as 1.
            String label = s.getText() +"(" +(s.level + 1) + Strings.get(162) +")";
            this.skillMenu.add(label, "" +s.getValue());
        }
    }
    
    /**
     * Order matters: the portrait and rows are updated and the list reset before updateDetail
     * reads the selected row.
     */
    private void showCharacter(int index)
    {
        Character c = GameWorld.instance.activeUnits[index];
        this.portrait = c.getHeadImage();
        refreshSkillList();
        this.skillMenu.reset();
        updateDetail();
    }

    public final void onShow()
    {
        // Refreshes the current unit first, then loads the icons from the resource pack.
        showCharacter(this.selectedIndex);
        
        // Load the sprites.
        ResourcePack r = ResourcePack.open("/i.pak");
        this.levelIcon = r.getImage("level.png");
        r.getImage("money.png");
        this.expIcon = r.getImage("exp2.png");
        this.hpIcon = r.getImage("hp.png");
        this.mpIcon = r.getImage("mp.png");
    }

    public final void onHide()
    {
        // Clears every image reference; onShow and showCharacter set them again.
        this.portrait = null;
        this.levelIcon = null;
        this.expIcon = null;
        this.hpIcon = null;
        this.mpIcon = null;
    }
    
    public final void paint(Graphics g, int originX, int originY)
    {
        g.setColor(0xd4b690);
        g.fillRect(originX, originY, this.width, this.height);
        
        // Draw the character summary.
        Character c = GameWorld.instance.activeUnits[this.selectedIndex];
        // Centres a 170-pixel-wide summary, so a width of 176 gives a 3-pixel margin.
        int leftMargin = (this.width - 170) / 2;
        c.drawSummary(g, originX + leftMargin, originY + 3, this.portrait);
        
        // Arrows appear only when there is another unit to switch to. With animTick 17 the shift
        // is 3, so the left arrow starts at originX and the right one ends at originX + 56.
        if (GameWorld.instance.activeUnits.length > 1)
        {
            this.animTick = (this.animTick + 1) % 20;
            int y = originY + 3 + 48;
            int leftX = originX + 3 -this.animTick / 5;
            g.drawImage(ResourceManager.fontImage, leftX, y, Graphics.VCENTER | Graphics.LEFT);
            int rightX = originX +3 +50 +this.animTick / 5;
            Draw.drawImage(g, ResourceManager.fontImage, 2, rightX, y, Graphics.VCENTER | Graphics.RIGHT);
        }
        
        // Children are drawn over the background and summary, and the frame goes last on top.
        super.drawChildren(g, originX, originY);
        drawFrame(g, originX, originY);
    }
    
    private Skill getSelectedSkill()
    {
        if (this.skillMenu.size() == 0)
            return null;
        
        // Subtract 1 to account for the heading.
        int skillIndex = this.skillMenu.getSelectedIndex();
        skillIndex--;
        
        Character character = GameWorld.instance.activeUnits[this.selectedIndex];
        Skill s = (Skill)character.getItems().elementAt(skillIndex);
        return s;
    }
    
    private void updateDetail()
    {
        int index = this.skillMenu.getSelectedIndex();
        // The heading row shows the first level-name text instead of a skill label.
        if (index == 0)
        {
            this.detailBox.setText(LevelMenu.levelNames[0]);
            return;
        }
        
        Skill s = getSelectedSkill();
        if (s != null)
            this.detailBox.setText(s.getLabel());
    }
    
    // Handle key presses.
    public final boolean handleKey(int code, int heldKey)
    {
        // Scroll the detail box.
        this.detailBox.scroll();

        // Scrolls the detail box on every key press, before the key is dispatched.
        Skill skill;
        int choiceResult;
        
        switch (code)
        {
            case Canvas.KEY_NUM5: // Level up.
                if (this.skillMenu.size() > 0)
                {
                    // The first row is the heading, handled by the level menu.
                    if (this.skillMenu.getSelectedIndex() == 0)
                    {
                        LevelMenu.purchaseLevel(0);
                        break;
                    }
                    
                    // show runs the menu before getResult is read; only a result of 0 goes on.
                    TextPanel choiceMenu = new TextPanel(choices, 4, 1, true);
                    choiceMenu.show();
                    choiceResult = choiceMenu.getResult();

                    if (choiceResult == 0)
                    {
                        String choice = choiceMenu.getSelectedText();

                        Character character = GameWorld.instance.activeUnits[this.selectedIndex];
                        skill = getSelectedSkill();
                        if (choice.equals(Strings.get(171)))
                        {
                            int point = character.getExpPointsValue();

                            // The price is -1 from level 5 on, else the base cost
                            //  scaled by the rate (in percent) once per level.
                            int price;
                            // Example: atk 100, def 150 and level 2 give 100, then 150, then 225.
                            // Integer division truncates at each step, so a low rate can drive the
                            // price to 0.
                            if (skill.level >= 5)
                                price = -1;
                            else
                            {
                                price = skill.definition.atk;
                                for (int i = 0; i < skill.level; i++)
                                    price = price * skill.definition.def / 100;
                            }

                            // A price of 0 and the level cap of -1 each show their own message and
                            // end the key handling.
                            if (price == 0)
                            {
                                new MessageBox(Strings.get(188), 2000).show();
                                break;
                            }
                            else if (price < 0)
                            {
                                new MessageBox(Strings.get(175), 2000).show();
                                break;
                            }
                            else
                            {
                                StringBuffer message = new StringBuffer();
                                message.append(Strings.get(189));
                                message.append("#00ff00");
                                message.append("\n");
                                message.append(point + "#\n");
                                message.append(Strings.get(190));
                                message.append("#0000ff");
                                message.append(price + "#\n");
                                message.append("#ff0000");
                                message.append(Strings.get(191));
                                message.append("#");
                                new MessageBox(message.toString(), -1).show();

                                // Declining the confirmation stops before any points are checked
                                // or spent.
                                if (TextPanel.confirm(true) == false)
                                    break;

                                if (point < price)
                                {
                                    new MessageBox(Strings.get(192), 2000).show();
                                    break;
                                }
                                else
                                {
                                    // Spends the points by adding a negative amount, then raises
                                    // the level by one.
                                    character.addExp(-price);
                                    skill.level++;
                                }

                                // Rebuilds the rows so the new level shows in the label and detail
                                // box.
                                refreshSkillList();
                                updateDetail();
                            }
                        }
                    }
                }
                break;
            case Canvas.KEY_NUM2:   // Previous skill
                this.skillMenu.moveUp();
                updateDetail();
                break;
            case Canvas.KEY_NUM8:   // Next skill
                this.skillMenu.moveDown();
                updateDetail();
                break;
            case Canvas.KEY_NUM4:   // Previous character.
                if (GameWorld.instance.activeUnits.length > 0)
                {
                    // Adding the length keeps the value non-negative. With 3 units, index 0 gives
                    // (0 - 1 + 3) % 3 = 2.
                    this.selectedIndex = (this.selectedIndex -1 + GameWorld.instance.activeUnits.length)
                        % GameWorld.instance.activeUnits.length;
                    showCharacter(this.selectedIndex);
                }
                break;
            case Canvas.KEY_NUM6:   // Next character.
                if (GameWorld.instance.activeUnits.length > 0)
                {
                    // With 3 units, index 2 gives (2 + 1 + 3) % 3 = 0.
                    this.selectedIndex = (this.selectedIndex +1 + GameWorld.instance.activeUnits.length)
                        % GameWorld.instance.activeUnits.length;
                    showCharacter(this.selectedIndex);
                }
        }
        
        // Returns false for every key.
        return false;
    }
}
