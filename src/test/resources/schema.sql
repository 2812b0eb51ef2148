create table users (id int primary key, name varchar(20), age int, flag varchar(1));
