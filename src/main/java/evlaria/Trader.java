/*
 * Builds a Swing window whose four buttons each place a single-leg SPY limit order through the
 * client, plus two labels for price and holding. Long buys and Short sells a fixed quantity.
 * Reverse and Flat read lPos and sPos, which another thread keeps current, to size an order that
 * flips or closes the holding. Every order is priced from a quote fetched at click time, with a
 * fixed offset above the ask for buys and below the bid for sells, and is good till cancel in the
 * seamless session.
 */
package evlaria;

import com.studerw.tda.client.TdaClient;
import com.studerw.tda.model.account.Duration;
import com.studerw.tda.model.account.EquityInstrument;
import com.studerw.tda.model.account.Order;
import com.studerw.tda.model.account.OrderLegCollection;
import com.studerw.tda.model.account.OrderStrategyType;
import com.studerw.tda.model.account.OrderType;
import com.studerw.tda.model.account.Session;
import com.studerw.tda.model.quote.EtfQuote;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class Trader {

	JFrame frmSpyReverseTrader;
	private TdaClient client;
	/**
	 * Share count for Long and Short, and the amount Reverse adds to the current holding; the
	 * constructor sets it to 100.
	 */
	private BigDecimal tradingQuant;
	/**
	 * Public so the polling loop in main can change their text, which it does through the Swing
	 * event thread.
	 */
	public JLabel posLabel , priceLabel;
	/**
	 * Long and short SPY share counts, written by the polling thread and read by the button
	 * handlers on the event thread; volatile makes each write visible to the reader. Both zero
	 * means flat.
	 */
	public volatile int lPos, sPos;
	
	/**
	 * Create the application.
	 */
	public Trader(TdaClient client) {
		// The listeners built here read client only when clicked, so assigning it afterwards works
		// as long as no click arrives before the constructor returns.
		this.initialize();
		this.client = client;
		this.tradingQuant = new BigDecimal(100);
		this.sPos = 0;
		this.lPos = 0;
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmSpyReverseTrader = new JFrame();
		frmSpyReverseTrader.setTitle("SPY Reversal Hunter    v1");
		frmSpyReverseTrader.setBounds(100, 100, 577, 427);
		// Closing the window ends the whole process, including the endless polling loop in main.
		frmSpyReverseTrader.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With a null layout, each component's setBounds fixes its pixel position and size.
		frmSpyReverseTrader.getContentPane().setLayout(null);
		
		JButton longbtn = new JButton("Long");
		longbtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// The quote is fetched on the event thread, so the window waits until the call
				// returns; the cast expects the SPY quote to be an ETF quote.
				EtfQuote etfQuote = (EtfQuote)client.fetchQuote("SPY");
				System.out.println("BOT SPY @" + etfQuote.getAskPrice());
				OrderLegCollection lc = new OrderLegCollection();
				lc.setInstruction(OrderLegCollection.Instruction.BUY);
				lc.setQuantity(tradingQuant);
				EquityInstrument im = new EquityInstrument();
				im.setSymbol("SPY");
				lc.setInstrument(im);
				
				ArrayList<OrderLegCollection> legs = new ArrayList<OrderLegCollection>();
				legs.add(lc);
				Order order = new Order();
				order.setOrderType(OrderType.LIMIT);
				order.setSession(Session.SEAMLESS);
				order.setDuration(Duration.GOOD_TILL_CANCEL);
				order.setOrderStrategyType(OrderStrategyType.SINGLE);
				// new BigDecimal(0.2) holds the double's exact binary value, just above 0.2, so a
				// ceiling to two places gives 0.21; an ask of 450.10 yields a buy limit of 450.31.
				order.setPrice(etfQuote.getAskPrice().add(new BigDecimal(0.2).setScale(2, RoundingMode.CEILING)));
				order.setOrderLegCollection(legs);
				client.placeOrder("YOUR_ACCOUNT_ID", order);
				
			}
		});
		longbtn.setFont(new Font("Tahoma", Font.PLAIN, 34));
		longbtn.setBounds(33, 24, 221, 132);
		frmSpyReverseTrader.getContentPane().add(longbtn);
		
		JButton shortbtn = new JButton("Short");
		shortbtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				EtfQuote etfQuote = (EtfQuote)client.fetchQuote("SPY");
				System.out.println("SLD SPY @" + etfQuote.getBidPrice());
				OrderLegCollection lc = new OrderLegCollection();
				lc.setInstruction(OrderLegCollection.Instruction.SELL);
				lc.setQuantity(tradingQuant);
				EquityInstrument im = new EquityInstrument();
				im.setSymbol("SPY");
				lc.setInstrument(im);
				
				ArrayList<OrderLegCollection> legs = new ArrayList<OrderLegCollection>();
				legs.add(lc);
				Order order = new Order();
				order.setOrderType(OrderType.LIMIT);
				order.setSession(Session.SEAMLESS);
				order.setDuration(Duration.GOOD_TILL_CANCEL);
				order.setOrderStrategyType(OrderStrategyType.SINGLE);
				// The same 0.21 offset goes below the bid: a bid of 450.00 gives a sell limit of
				// 449.79.
				order.setPrice(etfQuote.getBidPrice().subtract(new BigDecimal(0.2).setScale(2, RoundingMode.CEILING)));
				order.setOrderLegCollection(legs);
				client.placeOrder("YOUR_ACCOUNT_ID", order);
			}
		});
		shortbtn.setFont(new Font("Tahoma", Font.PLAIN, 34));
		shortbtn.setBounds(307, 24, 221, 132);
		frmSpyReverseTrader.getContentPane().add(shortbtn);
		
		JButton reversebtn = new JButton("Reverse");
		reversebtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// A long holding is checked first; with zero long and zero short, the click sends
				// nothing.
				if(lPos > 0) {
					EtfQuote etfQuote = (EtfQuote)client.fetchQuote("SPY");
					System.out.println("SLD SPY @" + etfQuote.getBidPrice());
					OrderLegCollection lc = new OrderLegCollection();
					lc.setInstruction(OrderLegCollection.Instruction.SELL);
					// Sells the long shares plus tradingQuant, so 100 long becomes 100 short once
					// filled.
					lc.setQuantity(tradingQuant.add(new BigDecimal(lPos)));
					EquityInstrument im = new EquityInstrument();
					im.setSymbol("SPY");
					lc.setInstrument(im);
					
					ArrayList<OrderLegCollection> legs = new ArrayList<OrderLegCollection>();
					legs.add(lc);
					Order order = new Order();
					order.setOrderType(OrderType.LIMIT);
					order.setSession(Session.SEAMLESS);
					order.setDuration(Duration.GOOD_TILL_CANCEL);
					order.setOrderStrategyType(OrderStrategyType.SINGLE);
					order.setPrice(etfQuote.getBidPrice().subtract(new BigDecimal(0.2).setScale(2, RoundingMode.CEILING)));
					order.setOrderLegCollection(legs);
					client.placeOrder("YOUR_ACCOUNT_ID", order);
				}else if(sPos > 0) {
					EtfQuote etfQuote = (EtfQuote)client.fetchQuote("SPY");
					System.out.println("BOT SPY @" + etfQuote.getAskPrice());
					OrderLegCollection lc = new OrderLegCollection();
					lc.setInstruction(OrderLegCollection.Instruction.BUY);
					// Buys back the short shares plus tradingQuant, so 100 short becomes 100 long
					// once filled.
					lc.setQuantity(tradingQuant.add(new BigDecimal(sPos)));
					EquityInstrument im = new EquityInstrument();
					im.setSymbol("SPY");
					lc.setInstrument(im);
					
					ArrayList<OrderLegCollection> legs = new ArrayList<OrderLegCollection>();
					legs.add(lc);
					Order order = new Order();
					order.setOrderType(OrderType.LIMIT);
					order.setSession(Session.SEAMLESS);
					order.setDuration(Duration.GOOD_TILL_CANCEL);
					order.setOrderStrategyType(OrderStrategyType.SINGLE);
					order.setPrice(etfQuote.getAskPrice().add(new BigDecimal(0.2).setScale(2, RoundingMode.CEILING)));
					order.setOrderLegCollection(legs);
					client.placeOrder("YOUR_ACCOUNT_ID", order);
				}
			}
		});
		reversebtn.setFont(new Font("Tahoma", Font.PLAIN, 34));
		reversebtn.setBounds(33, 190, 221, 132);
		frmSpyReverseTrader.getContentPane().add(reversebtn);
		
		JButton flatbtn = new JButton("Flat");
		flatbtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// Closes only the side the last poll found; if both counts are zero, no order is
				// sent.
				if(lPos > 0) {
					EtfQuote etfQuote = (EtfQuote)client.fetchQuote("SPY");
					System.out.println("SLD SPY @" + etfQuote.getBidPrice());
					OrderLegCollection lc = new OrderLegCollection();
					lc.setInstruction(OrderLegCollection.Instruction.SELL);
					// Exactly the long share count, so the holding is zero once filled.
					lc.setQuantity(new BigDecimal(lPos));
					EquityInstrument im = new EquityInstrument();
					im.setSymbol("SPY");
					lc.setInstrument(im);
					
					ArrayList<OrderLegCollection> legs = new ArrayList<OrderLegCollection>();
					legs.add(lc);
					Order order = new Order();
					order.setOrderType(OrderType.LIMIT);
					order.setSession(Session.SEAMLESS);
					order.setDuration(Duration.GOOD_TILL_CANCEL);
					order.setOrderStrategyType(OrderStrategyType.SINGLE);
					order.setPrice(etfQuote.getBidPrice().subtract(new BigDecimal(0.2).setScale(2, RoundingMode.CEILING)));
					order.setOrderLegCollection(legs);
					client.placeOrder("YOUR_ACCOUNT_ID", order);
				}else if(sPos > 0) {
					EtfQuote etfQuote = (EtfQuote)client.fetchQuote("SPY");
					System.out.println("BOT SPY @" + etfQuote.getAskPrice());
					OrderLegCollection lc = new OrderLegCollection();
					lc.setInstruction(OrderLegCollection.Instruction.BUY);
					// Exactly the short share count, so the holding is zero once filled.
					lc.setQuantity(new BigDecimal(sPos));
					EquityInstrument im = new EquityInstrument();
					im.setSymbol("SPY");
					lc.setInstrument(im);
					
					ArrayList<OrderLegCollection> legs = new ArrayList<OrderLegCollection>();
					legs.add(lc);
					Order order = new Order();
					order.setOrderType(OrderType.LIMIT);
					order.setSession(Session.SEAMLESS);
					order.setDuration(Duration.GOOD_TILL_CANCEL);
					order.setOrderStrategyType(OrderStrategyType.SINGLE);
					order.setPrice(etfQuote.getAskPrice().add(new BigDecimal(0.2).setScale(2, RoundingMode.CEILING)));
					order.setOrderLegCollection(legs);
					client.placeOrder("YOUR_ACCOUNT_ID", order);

				}
				

			}
		});
		flatbtn.setFont(new Font("Tahoma", Font.PLAIN, 34));
		flatbtn.setBounds(307, 190, 221, 132);
		frmSpyReverseTrader.getContentPane().add(flatbtn);
		
		// The polling loop in main replaces this text after each successful account read.
		posLabel = new JLabel("SPY Current holding: ");
		posLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		posLabel.setBounds(33, 345, 247, 32);
		frmSpyReverseTrader.getContentPane().add(posLabel);
		
		priceLabel = new JLabel("SPY Price: ");
		priceLabel.setFont(new Font("Tahoma", Font.PLAIN, 16));
		priceLabel.setBounds(272, 345, 279, 32);
		frmSpyReverseTrader.getContentPane().add(priceLabel);
	}
}
