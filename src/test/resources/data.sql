insert into users values (1, 'Alice', 30, 'A'), (2, 'Bob', 25, ''), (3, 'Carol', 20, 'C'), (4, 'Dave', 35, 'D');
