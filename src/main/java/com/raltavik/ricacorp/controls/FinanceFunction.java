/*
 * Loan arithmetic: compound future value, a level payment per period, period-by-period
 * amortization schedules and a banded charge on a rateable value. calculateAmortizationSchedule
 * builds the first stretch of a loan, optionally starting with payment-free periods.
 * calculateAmortizationScheduleExtended continues from that schedule's last balance at a new rate.
 * mergeAmortizationSchedule adds two schedules row by row. Every schedule is a list of Result rows
 * numbered from 1.
 */
package com.raltavik.ricacorp.controls;

import java.io.Serializable;
import java.util.ArrayList;

public class FinanceFunction {
	/**
	 * One schedule row: period number, principal repaid, interest charged, interest accumulated so
	 * far, payment and remaining balance; immutable and ordered by period.
	 */
	public static class Result implements Serializable , Comparable<Result>{
		private static final long serialVersionUID = -3131576179506141443L;
		public final long period;
		public final double priciple;
		public final double interest;
		public final double accmInterest;
		public final double pmt;
		public final double balance;
		public Result(long period,double priciple, double interest, double accmInterest, double pmt, double balance){
			super();
			this.period = period;
			this.priciple = priciple;
			this.interest = interest;
			this.accmInterest = accmInterest;
			this.pmt = pmt;
			this.balance = balance;
		}
		/**
		 * Adds every amount field by field but keeps this row's period, so both rows should
		 * describe the same period.
		 */
		public Result sum(Result value2){
			return new Result(this.period,
							priciple+value2.priciple,
							interest+value2.interest,
							accmInterest+value2.accmInterest,
							pmt + value2.pmt,
							balance+value2.balance);
		}
		@Override
		public String toString() {
			return String.format("#%d \t Priciple: %f Interest: %f Accum.Interest: %f PMT: %f Remain: %f", period,priciple,interest,accmInterest,pmt,balance);
		}
		@Override
		public int compareTo(Result other) {
			return (int)(this.period-other.period);
		}
	}
	
	/**
	 * 計算未來值
	 * @param presentValue
	 * @param interest
	 * @param numOfPeriods
	 * @return
	 */
	public static double futureValue(double presentValue, double interest, long numOfPeriods){
		// Example: 1000 at 0.01 for 12 periods gives 1000*1.01^12, about 1126.83.
		return presentValue*Math.pow((1+interest), numOfPeriods);
	}
	
	/**
	 *  計算定期付款金額 !!! 必須每一期付同一金額
	 * @param presentValue
	 * @param interest
	 * @param numOfPeriods
	 * @return
	 */
	public static double pmt(double presentValue, double interest, long numOfPeriods){
		// A zero rate would divide by zero in the annuity formula below, so the principal is
		// simply split evenly across the periods.
		if( interest == 0 ) return presentValue/numOfPeriods;
		// Annuity payment PV*(1+r)^n / (((1+r)^n-1)/r). Example: PV 100000, r 0.01, n 12 gives
		// 112682.5 / 12.6825, about 8884.88 per period.
		return futureValue(presentValue,interest,numOfPeriods)/
					((Math.pow((1+interest),numOfPeriods)-1)/interest);
	}
	
	/*
	 * 計算還款時間表
	 * presentValue - 原有本金
	 * periodInMonth - 計算還款表期數
	 * totalPeriodInMonth - 總還款期數
	 * interestRate - 每期利率
	 * freePostonePeriod - 計算還款表期數內還款寬限期
	 */
	public static ArrayList<Result> calculateAmortizationSchedule(
			double presentValue, long periodInMonth, long totalPeriodInMonth, double interestRate, long freePostonePeriod){
		ArrayList<Result> result = new ArrayList<Result>();
		double balance = presentValue;
		double priciple;
		double interest;
		double accumInterest = 0;
		double pmt = 0;
		long count = 1;
		// Grace periods produce rows with zero payment, principal and interest; the balance and
		// accumulated interest stay unchanged.
		while(count<=freePostonePeriod){
			Result r = new Result(count,0,0,accumInterest,0,balance);
			result.add(r);
			count++;
		}
		// Each period has the same payment: the full presentValue amortized over the periods left
		// after the grace period. The loop stops at periodInMonth, which may be shorter than
		// totalPeriodInMonth, so the last row can keep a balance for the extended schedule to
		// continue.
		while(count<=periodInMonth){
			//呢一期供款
			pmt = FinanceFunction.pmt(presentValue, interestRate, totalPeriodInMonth - freePostonePeriod);
			//呢一期利息變成係當前物業金額個陣 唔係最初
			interest = balance*interestRate;
			// Example: balance 100000, rate 0.01, payment 8884.88 gives interest 1000, principal
			// 7884.88 and a new balance of 92115.12.
			accumInterest += interest;
			priciple = pmt-interest;
			balance = balance - priciple;
			// The row records the absolute balance, while the running balance used for the next
			// period keeps its sign.
			Result newResult = new Result(count,
					                      priciple,
					                      interest,
					                      accumInterest,
					                      pmt,
					                      java.lang.Math.abs(balance));
			result.add(newResult);
			count++;
		}
		return result;
	}
	
	/**
	 * calculateAmortizationSchedule的延伸
	 * 根據基本還款表最後一期的結餘，以新利率計算餘下各期
	 * @param basicResult
	 * @param totalPeriodInMonth
	 * @param newInterestRate
	 * @return
	 */
	public static ArrayList<Result> calculateAmortizationScheduleExtended(
			ArrayList<Result> basicResult,
			long totalPeriodInMonth, double newInterestRate
			){
		ArrayList<Result> result = new ArrayList<Result>();
		double balance;
		double priciple;
		double interest;
		double accumInterest;
		double pmt = 0;
		long count;
		result.addAll(basicResult);
		// An empty base schedule has no last balance or period to continue from, so it is returned
		// empty.
		if( result.size() == 0 ) return result;
		Result lastResult = result.get(result.size()-1);
		balance = lastResult.balance;
		accumInterest = lastResult.accmInterest;
		count = lastResult.period+1;
		// The payment amortizes the base schedule's last balance over the periods from
		// lastResult.period+1 to totalPeriodInMonth at the new rate. It is computed from
		// lastResult every time, so it stays constant.
		while(count<=totalPeriodInMonth){
			//呢一期供款
			pmt = FinanceFunction.pmt(lastResult.balance, newInterestRate, totalPeriodInMonth - lastResult.period);
			//呢一期利息變成係當前物業金額個陣 唔係最初
			interest = balance*newInterestRate;
			accumInterest += interest;
			priciple = pmt-interest;
			balance = balance - priciple;
			// Clamping at zero stops a rounding overshoot from carrying a negative balance into
			// later interest.
			if( balance < 0 ) balance = 0;
			Result newResult = new Result(count,
					                      priciple,
					                      interest,
					                      accumInterest,
					                      pmt,
					                      java.lang.Math.abs(balance));
			result.add(newResult);
			System.out.println(newResult.toString());
			count++;
		}
		return result;	
	}
	
	/**
	 * Flat 100 up to 2,000,000. Above that, bands alternate between 10% of the excess over a
	 * threshold added to a flat amount, and a flat percentage of the whole value. Each excess band
	 * ends where it meets the next percentage band. Example: 2,200,000 gives 200000*0.1+100 =
	 * 20100, and 2,500,000 gives 2500000*0.015 = 37500.
	 */
	public static double propertyTax(double rateableValue){
		if( rateableValue <= 2000000 )
			return 100;
		else if( rateableValue <= 2351760 )
			return (rateableValue-2000000)*0.1 + 100;
		else if( rateableValue <= 3000000 )
			return rateableValue*0.015;
		else if( rateableValue <= 3290320 )
			return (rateableValue-3000000)*0.1 + 45000;
		else if( rateableValue <= 4000000 )
			return rateableValue*0.0225;
		else if( rateableValue <= 4428570 )
			return (rateableValue-4000000)*0.1 + 90000;
		else if( rateableValue <= 6000000 )
			return rateableValue*0.03;
		else if( rateableValue <= 6720000 )
			return (rateableValue-6000000)*0.1 + 180000;
		else if( rateableValue <= 20000000 )
			return rateableValue*0.0375;
		else if( rateableValue <= 21739120 )
			return (rateableValue-20000000)*0.1 + 750000;
		else 
			return rateableValue*0.0425;
	}
	/**
	 * Pairs rows by list index, not by period number. Paired rows are summed and keep the period
	 * of the shorter list's row; rows past the shorter list's end are copied unchanged. With equal
	 * sizes, value1 is treated as the smaller list.
	 */
	public static ArrayList<Result> mergeAmortizationSchedule(ArrayList<Result> value1, ArrayList<Result> value2){
		ArrayList<Result> result = new ArrayList<Result>();
		boolean v1IsLarger = value1.size()>value2.size();
		ArrayList<Result> larger = v1IsLarger?value1:value2;
		ArrayList<Result> smaller = v1IsLarger?value2:value1;
		Result smlResultSum;
		int count=0;
		while(count<smaller.size()){
			smlResultSum = smaller.get(count).sum(larger.get(count));
			result.add(smlResultSum);
			count++;
		}
		while(count<larger.size()){
			Result r = larger.get(count);
			result.add(r);
			count++;
		}
		return result;
		
	}
}
